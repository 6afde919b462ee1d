package upm.commons.jdbc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Генератор запросов для {@link SimpleDbQuery}.
 */
public class QueryGenerator {

    /**
     * Генерация insert запроса на основании класса с помощью анотаций.
     * @param c класс сущности.
     * @param <T> класс сущности.
     * @return sql запрос
     */
    public static <T extends Object> String generateInsert(Class<T> c) {
        return QueryGenerator.generateInsert(c, null);
    }

    /**
     * Генерация insert запроса на основании класса с помощью анотаций.
     * @param c класс сущности.
     * @param tableExt расширение таблицы.
     * @param <T> класс сущности.
     * @return sql запрос
     */
    public static <T extends Object> String generateInsert(Class<T> c, String tableExt) {
        // Only simple columns declared directly on c are inserted. Fields inherited from
        // superclasses are not included here.
        String table = QueryUtils.getTableName(c);
        List<String> columns = QueryUtils.getNotIdSimpleColumnsNames(c);
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ");
        sb.append(table);
        // The extension is appended with no separator, e.g. table "doc" with ext "_old" gives
        // "doc_old".
        if(tableExt != null) {
            sb.append(tableExt);
        }
        sb.append(" (");
        List<String> fields = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for(ListIterator<String> it = columns.listIterator(); it.hasNext();) {
            fields.add(it.next());
            values.add("?");
        }

        // Json columns come after the simple ones, so callers must bind values in the same order:
        // simple fields first, then the keys of each json column. Example: "insert into t
        // (name,data) values (?,jsonb_build_object('a',?,'b',?))".
        Map<String, List<String>> jsonColumnsMap = QueryUtils.getJsonColumnsNames(c);
        for (Map.Entry<String, List<String>> entry : jsonColumnsMap.entrySet()) {
            fields.add(entry.getKey());
            String value = String.format("jsonb_build_object(%s)", entry.getValue().stream().map(v -> String.format("'%s',?", v)).collect(Collectors.joining(",")));
            values.add(value);
        }

        sb.append(fields.stream().collect(Collectors.joining(",")));
        sb.append(") values (");
        sb.append(values.stream().collect(Collectors.joining(",")));
        sb.append(")");

        // The id column is searched in superclasses too. When it is found, the generated key is
        // returned by the insert.
        Field idField = QueryUtils.getIdColumn(c);
        if(idField != null) {
            sb.append(" returning ");
            sb.append(QueryUtils.getSelectColumnName(idField));
        }

        return sb.toString();
    }

    public static <T extends Object> String generateUpdate(Class<T> c) {
        return QueryGenerator.generateUpdate(c, null);
    }

    /**
     * Генерация update запроса на основании класса с помощью анотаций.
     * @param c класс сущности.
     * @param tableExt расширение таблицы.
     * @param <T> класс сущности.
     * @return sql запрос
     */
    public static <T extends Object> String generateUpdate(Class<T> c, String tableExt) {
        String table = QueryUtils.getTableName(c);
        List<String> columns = QueryUtils.getNotIdSimpleColumnsNames(c);
        StringBuilder sb = new StringBuilder();
        sb.append("update ");
        sb.append(table);
        if(tableExt != null) {
            sb.append(tableExt);
        }
        sb.append(" SET ");
        sb.append(columns.stream().map(col -> col + "=?").collect(Collectors.joining(",")));

        Map<String, List<String>> jsonColumnsMap = QueryUtils.getJsonColumnsNames(c);
        // The comma is needed only when both a simple and a json part are present, which keeps
        // "SET" from starting or ending with a comma.
        if(!columns.isEmpty() && !jsonColumnsMap.isEmpty()) {
            sb.append(",");
        }

        List<String> jsonColumns = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : jsonColumnsMap.entrySet()) {
            jsonColumns.add(String.format("%s=jsonb_build_object(%s)", entry.getKey(), entry.getValue().stream().map(v -> String.format("'%s',?", v)).collect(Collectors.joining(","))));
        }

        sb.append(jsonColumns.stream().collect(Collectors.joining(",")));
        // The key column is always named id here, whatever the @Id field is called. Its parameter
        // is bound last, after all SET values.
        sb.append(" where id=?");

        return sb.toString();
    }

    public static <T extends Object> String generateDelete(Class<T> c) {
        return QueryGenerator.generateDelete(c, null);
    }

    /**
     * Генерация delete запроса на основании класса с помощью анотаций.
     * @param c класс сущности.
     * @param tableExt расширение таблицы.
     * @param <T> класс сущности.
     * @return sql запрос
     */
    public static <T extends Object> String generateDelete(Class<T> c, String tableExt) {
        String table = QueryUtils.getTableName(c);
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ");
        sb.append(table);
        if(tableExt != null) {
            sb.append(tableExt);
        }
        // Exactly one parameter, the id.
        sb.append(" where id=?");

        return sb.toString();
    }

    public static <T extends Object> String generateSelect(Class<T> c) {
        return QueryGenerator.generateSelect(c, null, null, null);
    }
    public static <T extends Object> String generateSelect(Class<T> c, String where) {
        return QueryGenerator.generateSelect(c, where, null, null);
    }
    public static <T extends Object> String generateSelect(Class<T> c, String where, String orderBy) {
        return QueryGenerator.generateSelect(c, where, orderBy, null);
    }

    /**
     * Генерация select запроса на основании класса с помощью анотаций.
     * @param c класс сущности.
     * @param where условие запроса.
     * @param tableExt расширение таблицы.
     * @param orderBy сортировка запроса.
     * @param <T> класс сущности.
     * @return sql запрос
     */
    public static <T extends Object> String generateSelect(Class<T> c, String where, String orderBy, String tableExt) {
        String table = QueryUtils.getTableName(c);
        // The select list includes the id, inherited fields and json keys in the form "col->'key'
        // as col_key".
        List<String> columns = QueryUtils.getColumnsNamesForSelect(c);
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        ListIterator<String> it = columns.listIterator();
        while(it.hasNext()) {
            sb.append(it.next());
            if(it.hasNext()) {
                sb.append(',');
            }
        }
        sb.append(" from ");
        sb.append(table);
        if(tableExt != null) {
            sb.append(tableExt);
        }

        // The where and order by strings are inserted verbatim. Null or empty ones are omitted.
        if(where != null && !where.isEmpty())
        {
            sb.append(" where ");
            sb.append(where);
        }

        if(orderBy != null && !orderBy.isEmpty()) {
            sb.append(" order by ");
            sb.append(orderBy);
        }

        return sb.toString();
    }
}
