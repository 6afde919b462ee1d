package upm.commons.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * Hands out query objects that each take a new connection from dataSource. It always reports the
 * Initialyzed state.
 */
public class SimpleDbDao implements CommonDao, StateChangeSupport {

    protected DataSource dataSource;

    private final List<StateChangeListener> stateChangeListeners = new ArrayList<>();

    /**
     * Задаёт фабрику подключений.
     * @param dataSource новая фабрика подключений.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Добавляет слушателя состояния DAO класса.
     * @param listener добавляемый слушатель.
     */
    @Override
    public void addStateChangeListener(StateChangeListener listener)
    {
        synchronized (stateChangeListeners)
        {
            stateChangeListeners.add(listener);
        }
        // This is called outside the lock and always reports Initialyzed, matching getState, even
        // before init or after release.
        listener.stateChanged(this, State.Initialyzed); // слушатель сразу получает текущее состояние
    }

    /**
     * Удаляет слушатель состояния DAO класса.
     * @param listener удаляемый слушатель.
     */
    @Override
    public void removeStateChangeListener(StateChangeListener listener)
    {
        synchronized (stateChangeListeners)
        {
            stateChangeListeners.remove(listener);
        }
    }

    /**
     * Вызывает событие изменения состояния DAO класса.
     * @param state новое состояние DAO класса.
     */
    protected void fireStateChanged(State state)
    {
        List<StateChangeListener> listeners;
        synchronized (stateChangeListeners)
        {
            // Listeners are copied under the lock so they can add or remove listeners during
            // notification without ConcurrentModificationException.
            listeners = new ArrayList<>(stateChangeListeners);
        }
        // Listeners run concurrently, in no fixed order, and may run on other threads, so they
        // must be thread-safe. The call returns only after all of them finish.
        listeners.parallelStream().forEach(i -> i.stateChanged(this, state));
    }

    /**
     * Получение нового подключения к базе данных.
     * @return новое подключение или null, если фабрика подключений не задана.
     * @throws SQLException выбрасывается в случае ошибки sql запроса.
     */
    protected Connection getConnection() throws SQLException {
        if(dataSource != null) {
            // Returns null when no dataSource has been set.
            return dataSource.getConnection();
        }
        return null;
    }

    @Override
    public SimpleDbQuery createQuery() throws SQLException {
        return new SimpleDbQuery(this);
    }

    @Override
    public CommonQuery createSingleTransactionQuery() throws SQLException {
        // A null path leaves search_path unchanged.
        return this.createSingleTransactionQuery(null);
    }

    @Override
    public CommonQuery createSingleTransactionQuery(String searchPath) throws SQLException {
        return new AdvancedDbQuery(this, searchPath);
    }

    /**
     * Инициализация. Вызывает события {@link State#Initialization} и {@link State#Initialyzed}.
     */
    public void init()
    {
        // The first event is fully delivered before the second one starts.
        fireStateChanged(State.Initialization);
        fireStateChanged(State.Initialyzed);
    }

    /**
     * Освобождение ресурсов. Вызывает событие {@link State#NotInitialyzed}.
     */
    public void release()
    {
        fireStateChanged(State.NotInitialyzed);
    }

    /**
     * Получение текущего состояния.
     * @return {@link State#Initialyzed}
     */
    @Override
    public State getState()
    {
        return State.Initialyzed;
    }
}
