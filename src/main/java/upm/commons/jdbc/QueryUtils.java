package upm.commons.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import upm.commons.jdbc.annotation.Column;
import upm.commons.jdbc.annotation.Id;
import upm.commons.jdbc.annotation.JsonField;
import upm.commons.jdbc.annotation.Table;
import upm.commons.jdbc.annotation.Transient;

/**
 * Утилиты для {@link QueryGenerator} и {@link SimpleDbQuery}.
 */
public class QueryUtils
{
    /**
     * Получение названия таблицы на основании класса сущности и анотаций.
     * @param c класс сущности.
     * @param <T> тип сущности.
     * @return название таблицы.
     */
    public static <T extends Object> String getTableName(Class<T> c)
    {
        Table tableAnnotation = c.getAnnotation(Table.class);
        String table;
        // Without @Table the simple class name is lower-cased, e.g. UserRole gives "userrole".
        if(tableAnnotation == null) {
            table = c.getSimpleName().toLowerCase();
        } else {
            table = tableAnnotation.name();
        }

        return table;
    }

    public static String getColumnName(Field field, boolean forSelect)
    {
        // Static fields and fields with the transient modifier return null, and every caller skips
        // a null name.
        if(Modifier.isStatic(field.getModifiers()))
            return null;

        if(Modifier.isTransient(field.getModifiers()))
            return null;

        // The default name is the lower-cased field name. A non-empty @Column name replaces it.
        String columnName = field.getName().toLowerCase();
        Column column = field.getAnnotation(Column.class);
        if(column != null && column.name() != null && !column.name().isEmpty())
            columnName = column.name();

        JsonField jsonField = field.getAnnotation(JsonField.class);
        if(jsonField != null && jsonField.name() != null && !jsonField.name().isEmpty())
        {
            // Select uses "data->'a' as data_a" and the ResultSet form is "data_a", so the alias
            // written by the select is exactly what mapRow reads back.
            if(forSelect)
                columnName = String.format("%s->'%s' as %s_%s", columnName, jsonField.name(), columnName, jsonField.name());
            else
                columnName = String.format("%s_%s", columnName, jsonField.name());
        }

        return columnName;
    }

    public static String getSelectColumnName(Field field)
    {
        return QueryUtils.getColumnName(field, true);
    }

    public static String getResultSetColumnName(Field field)
    {
        return QueryUtils.getColumnName(field, false);
    }

    /**
     * Получение поля которое является ключом для сущности.
     * @param c класс сущности.
     * @param <T> тип сущности.
     * @return поле id
     */
    public static <T extends Object> Field getIdColumn(Class<T> c)
    {
        // This searches the class first, then its superclasses from nearest to farthest. The first
        // @Id found wins, and null means there is no id.
        Field[] fields = c.getDeclaredFields();
        for (Class<?> sc = c.getSuperclass(); sc != null; sc = sc.getSuperclass()) {
            fields = QueryUtils.concatFields(fields, sc.getDeclaredFields());
        }
        for(Field f : fields) {
            Id id = f.getAnnotation(Id.class);
            if(id != null) {
                return f;
            }
        }
        return null;
    }

    public static <T extends Object> List<String> getColumnsNamesForSelect(Class<T> c) {
        Field[] fields = c.getDeclaredFields();
        for (Class<?> sc = c.getSuperclass(); sc != null; sc = sc.getSuperclass()) {
            fields = QueryUtils.concatFields(fields, sc.getDeclaredFields());
        }
        List<String> columns = new ArrayList<>();
        for(Field f : fields) {
            if(f.getAnnotation(Transient.class) == null) {
                String column = getSelectColumnName(f);
                if(column != null) {
                    columns.add(column);
                }
            }
        }
        return columns;
    }


    /**
     * Получение колонок DTO объекта с учетом анотаций, для вставки.
     * @param c класс сущности.
     * @param <T> тип сущности.
     * @return список названий колонок без идентификатора.
     */
    public static <T extends Object> List<String> getNotIdSimpleColumnsNames(Class<T> c) {
        Field[] fields = c.getDeclaredFields();
        List<String> columns = new ArrayList<>();
        for(Field f : fields) {
            // Only fields declared on c are read, and @Id, @Transient and @JsonField fields are
            // excluded. Json fields are handled by getJsonColumnsNames.
            if(f.getAnnotation(Id.class) == null && f.getAnnotation(Transient.class) == null && f.getAnnotation(JsonField.class) == null) {
                String column = getSelectColumnName(f);
                if(column != null) {
                    columns.add(column);
                }
            }
        }
        return columns;
    }

    /**
     * Получение json колонок DTO объекта с учетом анотаций.
     * @param c класс сущности.
     * @param <T> тип сущности.
     * @return мапа где ключ название json колонки, значение список названий полей внутри json.
     */
    public static <T extends Object> Map<String, List<String>> getJsonColumnsNames(Class<T> c) {
        Field[] fields = c.getDeclaredFields();
        Map<String, List<String>> columns = new HashMap<>();
        for(Field f : fields) {
            JsonField jsonColumn = f.getAnnotation(JsonField.class);
            Column column = f.getAnnotation(Column.class);

            // A field counts only when both @JsonField and @Column carry non-empty names. Fields
            // with the same @Column name are grouped into one json column, in the order
            // getDeclaredFields returns them.
            if(jsonColumn != null && jsonColumn.name() != null && !jsonColumn.name().isEmpty()
                    && column != null && column.name() != null && !column.name().isEmpty())
            {
                List<String> columnsList = columns.computeIfAbsent(column.name(), k -> new ArrayList<>());
                columnsList.add(jsonColumn.name());
            }
        }
        return columns;
    }

    /**
     * The elements of a come first, then those of b. Neither input is modified.
     */
    public static Field[] concatFields(Field[] a, Field[] b) {
        int aLen = a.length;
        int bLen = b.length;
        Field[] c = new Field[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Получение связи полей DTO объекта к колонкам таблицы.
     * @param c класс сущности.
     * @param <T> тип сущности.
     * @return мапа где ключ название колонки, значение название поля в DTO.
     */
    public static <T extends Object> Map<String, String> getEntityColumnMapping(Class<T> c) {
        Map<String, String> result = new HashMap<>();

        Field[] fields = c.getDeclaredFields();
        for(Field field : fields) {
            // Static and final fields are never mapped.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }

            // snake_case имя поля переводится в camelCase
            StringTokenizer token = new StringTokenizer(field.getName(), "_");
            // Example: "user_name" becomes "userName" and "_x" becomes "x". A name made only of
            // underscores has no token, so nextToken throws NoSuchElementException.
            StringBuilder str = new StringBuilder(token.nextToken());
            while (token.hasMoreTokens()) {
                String s = token.nextToken();
                str.append(Character.toUpperCase(s.charAt(0))).append(s.substring(1));
            }

            String name = str.toString();

            Column column = field.getAnnotation(Column.class);
            // The key is the @Column name when one is given, otherwise the camelCase name itself.
            if(column != null && column.name() != null && !column.name().isEmpty()) {
                result.put(column.name(), name);
            } else {
                result.put(name, name);
            }
        }

        return result;
    }
}
