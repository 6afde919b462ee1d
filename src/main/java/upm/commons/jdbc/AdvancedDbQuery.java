package upm.commons.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Класс, выполняющий запросы к базе данных в одной транзакции и с searchPath, для сиквельных запросов.
 * Наследуется от {@link SimpleDbQuery}.
 */
public class AdvancedDbQuery extends SimpleDbQuery {

    /**
     * Конструктор, создающий экземпляр класс.
     * @param dao текущий dao
     * @param localSearchPath новое значение search_path (если не указывать, search_path не изменяется)
     * @throws SQLException выбрасывается в случае ошибки начала транзакции или установки search_path
     */
    protected  AdvancedDbQuery(SimpleDbDao dao, String localSearchPath) throws SQLException {
        super(dao);
        // The transaction must be open before the search_path is set, because SET LOCAL lasts only
        // until the current transaction ends.
        beginTransaction();
        setLocalSearchPath(localSearchPath);
    }

    /**
     * Установка searchpath
     * @param localSearchPath новое значение
     * @throws SQLException выбрасывается в случае ошибки sql запроса
     */
    protected void setLocalSearchPath(String localSearchPath) throws SQLException {
        // A null or empty path leaves the connection's search_path unchanged.
        if(localSearchPath != null && !localSearchPath.isEmpty()) {
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("SET LOCAL search_path TO " + localSearchPath);
            }
        }
    }

    /**
     * Закрытие запроса: закрывает подготовленные запросы, завершает транзакцию (rollback при ошибке, иначе commit)
     * и закрывает подключение. Ошибка завершения транзакции выбрасывается после закрытия подключения.
     * @throws SQLException выбрасывается в случае ошибки sql запроса.
     */
    @Override
    public void close() throws SQLException {
        // A statement that fails to close is only printed, so the remaining statements and the
        // transaction are still handled.
        for (PreparedStatement s : statements)
        {
            try
            {
                if (!s.isClosed())
                    s.close();
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
            }
        }

        // A commit or rollback error is held back until the connection is closed, so the
        // connection is released even when the transaction fails.
        SQLException transactionEx = null;
        try {
            if (error)
                rollbackTransaction();
            else
                commitTransaction();
        } catch (SQLException ex) {
            transactionEx = ex;
            ex.printStackTrace();
        }

        connection.close();

        if (transactionEx != null)
            throw transactionEx;
    }
}
