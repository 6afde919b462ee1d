/*
 * Runs entity inserts, updates, deletes and selects, plus raw SQL and PostgreSQL COPY, over one
 * JDBC connection taken from a SimpleDbDao. Entity operations get their SQL from QueryGenerator
 * and bind values through StatementParametersMapper, so the generated SQL and the mapper have to
 * agree on parameter order. Selects turn rows into objects with ResultSetMapper. Statements behind
 * returned result sets stay open in a list until close(), which also closes the connection.
 * Transactions are driven by the caller through the begin, commit and rollback methods.
 */
package upm.commons.jdbc;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class SimpleDbQuery implements CommonQuery {
    final Connection connection;
    /**
     * Statements opened by execute() are kept here instead of being closed, because closing a
     * statement also closes the ResultSet handed back to the caller; close() releases them.
     */
    final List<PreparedStatement> statements = new LinkedList<>();
    /**
     * Set to true on the insert, non-query, copy and row-mapping failure paths just before the
     * exception is rethrown; nothing in this class clears it.
     */
    boolean error = false;

    /**
     * The connection obtained here is closed by close(), so closing this object ends that
     * connection.
     */
    protected SimpleDbQuery(SimpleDbDao dao) throws SQLException {
        this.connection = dao.getConnection();
    }

    /**
     * Turns off auto-commit, so later statements stay pending until commitTransaction or
     * rollbackTransaction is called.
     */
    public void beginTransaction() throws SQLException {
        this.connection.setAutoCommit(false);
    }

    public void commitTransaction() throws SQLException {
        this.connection.commit();
    }

    public void rollbackTransaction() throws SQLException {
        this.connection.rollback();
    }

    public <T> void create(T entity) throws SQLException {
        String query = QueryGenerator.generateInsert(entity.getClass());
        executeInsertStatement(query, entity);
    }

    /**
     * All entities are bound against SQL generated for the first element's class, so the list must
     * hold a single entity type; an empty list returns before any SQL is built.
     */
    public <T> void create(List<T> entities) throws SQLException {
        if (entities.isEmpty()) {
            return;
        }
        String query = QueryGenerator.generateInsert(entities.get(0).getClass());
        executeMultipleInsertStatement(query, entities);
    }

    /**
     * Binding with forUpdate set appends the id value after every other column, so the generated
     * update has to take the id as its last parameter.
     */
    public <T> void update(T entity) throws SQLException {
        String query = QueryGenerator.generateUpdate(entity.getClass());
        executeUpdateStatement(query, entity);
    }

    public <T> void update(List<T> entities) throws SQLException {
        if (entities.isEmpty()) {
            return;
        }
        String query = QueryGenerator.generateUpdate(entities.get(0).getClass());
        executeMultipleUpdateStatement(query, entities);
    }

    /**
     * Only the id property's value is bound, as parameter 1; a missing or failing getter surfaces
     * as a RuntimeException.
     */
    public <T> void delete(T entity) throws SQLException {
        String query = QueryGenerator.generateDelete(entity.getClass());
        Field idField = QueryUtils.getIdColumn(entity.getClass());
        Object value = null;
        try {
            value = PropertyUtils.getProperty(entity, idField.getName());
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
            throw new RuntimeException("Somthing goes wrong.", ex);
        }
        executeUpdateStatement(query, new Object[] {value});
    }

    public <T> void delete(List<T> entities) throws SQLException {
        if (entities.isEmpty()) {
            return;
        }
        T firstEntity = entities.get(0);
        String query = QueryGenerator.generateDelete(firstEntity.getClass());
        Field idField = QueryUtils.getIdColumn(firstEntity.getClass());
        // One prepared statement serves every row: each entity's id overwrites parameter 1 and is
        // queued, and executeBatch sends them together.
        try (PreparedStatement s = this.connection.prepareStatement(query)) {
            for (T entity : entities) {
                Object value = PropertyUtils.getProperty(entity, idField.getName());
                s.setObject(1, value);
                s.addBatch();
            }
            s.executeBatch();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
            throw new RuntimeException("Somthing goes wrong.", ex);
        }
    }

    public ResultSet execute(String statement) throws SQLException {
        return execute(statement, null);
    }

    /**
     * Parameters bind by position from 1, so params[0] fills the first placeholder; a null array
     * binds nothing.
     */
    public ResultSet execute(String statement, Object[] params) throws SQLException {
        PreparedStatement prepStatement = this.connection.prepareStatement(statement);
        // Tracked rather than closed, since the ResultSet returned below needs this statement to
        // stay open.
        this.statements.add(prepStatement);
        if (null != params) {
            for (int i = 0; i < params.length; i++) {
                prepStatement.setObject(i+1, params[i]);
            }
        }
        return prepStatement.executeQuery();
    }

    /**
     * Each statement is closed separately and a failure is only printed, so one bad statement does
     * not keep the rest or the connection from being closed.
     */
    public void close() throws SQLException {
        for (PreparedStatement s : this.statements) {
            try {
                if (!s.isClosed()) {
                    s.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        this.connection.close();
    }

    /**
     * A null entity runs the statement with no bound parameters.
     */
    private <T> int executeUpdateStatement(String statement, T entity) throws SQLException {
        try (PreparedStatement s = this.connection.prepareStatement(statement)) {
            if (null != entity) {
                StatementParametersMapper.mapStatementParameters(entity, s, true);
            }
            return s.executeUpdate();
        }
    }

    /**
     * Each entity is bound and queued on one statement; the returned array holds one update count
     * per queued row.
     */
    private <T> int[] executeMultipleUpdateStatement(String statement, List<T> entities) throws SQLException {
        try (PreparedStatement s = this.connection.prepareStatement(statement)) {
            for (T entity : entities) {
                if (null != entity) {
                    StatementParametersMapper.mapStatementParameters(entity, s, true);
                }
                s.addBatch();
            }
            return s.executeBatch();
        }
    }

    /**
     * When the mapper reports an id field, the insert runs through executeQuery, and the column
     * named for that field is read from the first returned row and written into the entity, so a
     * generated key appears on the caller's object.
     */
    private <T> void executeInsertStatement(String statement, T entity) throws SQLException {
        try (PreparedStatement s = this.connection.prepareStatement(statement)) {
            Field idField = null;
            if (null != entity) {
                idField = StatementParametersMapper.mapStatementParameters(entity, s, false);
            }
            if (null != idField) {
                ResultSet rs = s.executeQuery();
                try {
                    if (rs.next()) {
                        String columnName = QueryUtils.getSelectColumnName(idField);
                        BeanUtils.setProperty(entity, idField.getName(), rs.getObject(columnName));
                    }
                } catch (IllegalAccessException | InvocationTargetException ex) {
                    throw new RuntimeException("Cannot set Id field", ex);
                }
            } else {
                // Without an id field nothing is read back.
                s.execute();
            }
        } catch (SQLException ex) {
            this.error = true;
            throw ex;
        }
    }

    /**
     * Unlike the single-entity path, no id is read back here.
     */
    private <T> void executeMultipleInsertStatement(String statement, List<T> entities) throws SQLException {
        try (PreparedStatement s = this.connection.prepareStatement(statement)) {
            for (T entity : entities) {
                StatementParametersMapper.mapStatementParameters(entity, s, false);
                s.addBatch();
            }
            s.executeBatch();
        } catch (SQLException ex) {
            this.error = true;
            throw ex;
        }
    }

    /**
     * Shared by the delete and parameterised non-query paths; values bind by position from 1.
     */
    private int executeUpdateStatement(String statement, Object[] params) throws SQLException {
        try (PreparedStatement s = this.connection.prepareStatement(statement)) {
            if (null != params) {
                for (int i = 0; i < params.length; i++) {
                    s.setObject(i+1, params[i]);
                }
            }
            return s.executeUpdate();
        } catch (SQLException ex) {
            this.error = true;
            throw ex;
        }
    }

    @Override
    public boolean executeNonQuery(String statement) throws SQLException {
        try (Statement stmt = this.connection.createStatement()) {
            return stmt.execute(statement);
        } catch (SQLException ex) {
            this.error = true;
            throw ex;
        }
    }

    @Override
    public int executeNonQuery(String statement, Object[] params)  throws SQLException {
        return executeUpdateStatement(statement, params);
    }

    @Override
    public int[] executeNonQuery(String statement, List<Object[]> batch)  throws SQLException {
        try (PreparedStatement s = this.connection.prepareStatement(statement)) {
            for (Object[] params : batch) {
                if (null != params) {
                    for (int i = 0; i < params.length; i++) {
                        s.setObject(i+1, params[i]);
                    }
                }
                s.addBatch();
            }
            return s.executeBatch();
        } catch (SQLException ex) {
            this.error = true;
            throw ex;
        }
    }

    /**
     * Formats a string as a CSV field for COPY by doubling inner quotes and wrapping the value, so
     * a"b becomes "a""b". Quoting also keeps a real text value NULL apart from the null marker,
     * because PostgreSQL CSV COPY only matches the null string when it is unquoted.
     */
    private static String quoteString(String data) {
        if (null == data) {
            return checkNull(null);
        }
        String rdata = data.replace("\"", "\"\"");
        return String.format("\"%s\"", rdata);
    }

    /**
     * Non-strings are written with toString, so 42 stays 42, and null becomes the bare NULL that
     * the COPY command declares as its null string.
     */
    private static String checkNull(Object obj) {
        if (null == obj) {
            return "NULL";
        }
        return obj.toString();
    }

    /**
     * Builds the whole CSV payload in memory, one row per line joined by the platform line
     * separator, then streams it through the driver's CopyManager. Each row array must follow the
     * order of the columns list; empty data returns without contacting the database.
     */
    public void copyDataIntoTable(List<Object[]> data, List<String> columns, String table) throws SQLException, IOException {
        if (data.isEmpty()) {
            return;
        }
        try {
            String columnsStr = String.join(",", columns);
            StringBuilder dataBuilder = new StringBuilder();
            for (Object[] line : data) {
                LinkedList<String> lineBuilder = new LinkedList<>();
                for (int i = 0; i < line.length; i++) {
                    Object valueObj = line[i];
                    if (valueObj instanceof String) {
                        lineBuilder.add(quoteString((String) valueObj));
                    } else {
                        lineBuilder.add(checkNull(valueObj));
                    }
                }
                dataBuilder.append(String.join(",", lineBuilder));
                dataBuilder.append(System.lineSeparator());
            }
            StringReader stringReader = new StringReader(dataBuilder.toString());
            // CopyManager needs the driver's own connection type, so the pooled or wrapped
            // connection is unwrapped to BaseConnection.
            CopyManager copyManager = new CopyManager(this.connection.unwrap(BaseConnection.class));
            copyManager.copyIn(String.format("COPY %s (%s) FROM STDIN NULL AS 'NULL' CSV", table, columnsStr), stringReader);
        } catch (SQLException | IOException ex) {
            this.error = true;
            throw ex;
        }
    }

    /**
     * The statement comes from execute(), so it stays open until close() while the ResultSet is
     * closed here; a reflective failure while mapping a row sets the error flag and is rethrown as
     * an SQLException.
     */
    public <T> List<T> select(Class<T> c, String where, String order, Object[] params) throws SQLException {
        List<T> result = new LinkedList<>();
        String sql = QueryGenerator.generateSelect(c, where, order);
        try (ResultSet rs = this.execute(sql, params)) {
            try {
                while (rs.next()) {
                    result.add(ResultSetMapper.mapRow(rs, c));
                }
            } catch (ReflectiveOperationException ex) {
                this.error = true;
                throw new SQLException("Mapping processing error.", ex);
            }
        }
        return result;
    }

    /**
     * The overloads pass null for the order clause or parameters they leave out.
     */
    public <T> List<T> select(Class<T> c, String where, String order) throws SQLException {
        return select(c, where, order, null);
    }

    public <T> List<T> select(Class<T> c, String where, Object[] params) throws SQLException {
        return select(c, where, null, params);
    }

    public <T> List<T> select(Class<T> c, String where) throws SQLException {
        return select(c, where, null, null);
    }

    /**
     * Hands out the shared connection itself, so commits, auto-commit changes or closing through
     * it affect this object.
     */
    @Override
    public Connection connection() {
        return this.connection;
    }


}
