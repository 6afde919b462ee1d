package upm.commons.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * CommonQuery - Simple Object-Relational Mapping
 */
public interface CommonQuery extends AutoCloseable {

    /**
     * Начинает новую транзакцию к базе данных.
     * @throws SQLException в случае проблем с sql запросом.
     */
    void beginTransaction() throws SQLException;

    /**
     * применяет результаты всех изменений, произведенных с момента начала последней транзакции.
     * @throws SQLException в случае проблем с sql запросом.
     */
    void commitTransaction() throws SQLException;

    /**
     * отменяет все изменения в текущей транзакции.
     * @throws SQLException в случае проблем с sql запросом.
     */
    void rollbackTransaction() throws SQLException;


    /**
     * Создание/добавление сущности в бд.
     * @param entity объект для добавления.
     * @param <T> тип объекта.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> void create(T entity) throws SQLException;

    /**
     * Создание/добавление сущностей в бд.
     * @param entities сохраняемые объекты.
     * @param <T> тип объектов.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> void create(List<T> entities) throws SQLException;

    /**
     * Обновление сущности в бд.
     * @param entity объект для обновления.
     * @param <T> тип объекта.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> void update(T entity) throws SQLException;

    /**
     * Обновление сущностей в бд.
     * @param entities обновленные сущности.
     * @param <T> тип объектов.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> void update(List<T> entities) throws SQLException;

    /**
     * Удаление сущности из бд.
     * @param entity объект сущности для удаления.
     * @param <T> тип объекта.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> void delete(T entity) throws SQLException;

    /**
     * Удаление сущностей из бд.
     * @param entities удаляемы сущности.
     * @param <T> тип объекта.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> void delete(List<T> entities) throws SQLException;


    /**
     * Выполнение select запроса к бд и преобразование к entity.
     * @param type тип сущности.
     * @param where условие запроса (название колонок, как в классе entity).
     * @param orderBy правила сортировки выходных сущностей.
     * @param params параметры запроса.
     * @param <T> тип сущности.
     * @return список сущностей.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> List<T> select(Class<T> type, String where, String orderBy, Object[] params) throws SQLException;

    /**
     * Выполнение select запроса к бд и преобразование к entity.
     * @param type тип сущности.
     * @param where условие запроса (название колонок, как в классе entity).
     * @param orderBy правила сортировки выходных сущностей.
     * @param <T> тип сущности.
     * @return список сущностей.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> List<T> select(Class<T> type, String where, String orderBy) throws SQLException;

    /**
     * Выполнение select запроса к бд и преобразование к entity.
     * @param type тип сущности.
     * @param where условие запроса (название колонок, как в классе entity).
     * @param params параметры запроса.
     * @param <T> тип сущности.
     * @return список сущностей.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> List<T> select(Class<T> type, String where, Object[] params) throws SQLException;

    /**
     * Выполнение select запроса к бд и преобразование к entity.
     * @param type тип сущности.
     * @param where условие запроса (название колонок, как в классе entity).
     * @param <T> тип сущности.
     * @return список сущностей.
     * @throws SQLException в случае проблем с sql запросом.
     */
    <T extends Object> List<T> select(Class<T> type, String where) throws SQLException;

    /**
     * Выполнение sql запроса
     * @param sql запрос
     * @return результат запроса.
     * @throws SQLException в случае проблем с sql запросом.
     */
    ResultSet execute(String sql) throws SQLException;

    /**
     * Выполнение sql запроса
     * @param sql запрос
     * @param params параметры запроса
     * @return результат запроса.
     * @throws SQLException в случае проблем с sql запросом.
     */
    ResultSet execute(String sql, Object[] params) throws SQLException;

    /**
     * Выполнение sql запроса
     * @param sql запрос
     * @throws SQLException в случае проблем с sql запросом.
     */
    boolean executeNonQuery(String sql) throws SQLException;

    /**
     * Выполнение sql запроса
     * @param sql запрос
     * @param params параметры запроса
     * @return количество изменённых записей.
     * @throws SQLException в случае проблем с sql запросом.
     */
    int executeNonQuery(String sql, Object[] params) throws SQLException;

    /**
     * Выполнение sql запроса
     * @param sql запрос
     * @param paramsBatch множество пакетов предикатов для выполнения 1 запроса
     * @return списко количества измененных записей и статусов.
     * @throws SQLException в случае проблем с sql запросом.
     */
    int[] executeNonQuery(String sql, List<Object[]> paramsBatch) throws SQLException;

    /**
     * Заполнение таблицы записями
     * @param rows записи
     * @param columns названия полей
     * @param tableName название таблицы
     * @throws SQLException в случае проблем с sql запросом.
     * @throws IOException в случае проблем с предоставленными данными
     */
    void copyDataIntoTable(List<Object[]> rows, List<String> columns, String tableName) throws SQLException, IOException;

    /**
     * Возвращает подключение.
     * @return подключение.
     */
    Connection connection();

    /**
     * Закрывает (commit/rollback транзакции если она была создана) и подготовленные SqlCommand.
     * @throws SQLException если возникла ошибка во время завершении транзакции.
     */
    @Override
    public void close() throws SQLException;
}
