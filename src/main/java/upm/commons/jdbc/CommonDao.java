package upm.commons.jdbc;

import java.sql.SQLException;

/**
 * Фабрика по созданию запросов.
 */
public interface CommonDao {

    /**
     * Создание запроса. Таким запросы могут выполнятся паралельно.
     * @return запрос к базе данных
     * @throws SQLException ошибка запроса.
     */
    CommonQuery createQuery() throws SQLException;

    /**
     * Создание запроса в одной транзакции для задач использованием sql (получение resultSet и т.д.).
     * @return запрос к базе данных
     * @throws SQLException ошибка запроса.
     */
    CommonQuery createSingleTransactionQuery() throws SQLException;

    /**
     * Создание запроса, для которого будет применёт новый searchPath, в одной транзакции для задач использованием sql (получение resultSet и т.д.)
     * @param searchPath новое значение search_path.
     * @return запрос к базе данных
     * @throws SQLException ошибка запроса.
     */
    CommonQuery createSingleTransactionQuery(String searchPath) throws SQLException;
}
