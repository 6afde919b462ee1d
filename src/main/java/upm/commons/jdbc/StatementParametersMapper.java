/*
 * Binds an entity's field values to a PreparedStatement's positional parameters for the generated
 * insert and update SQL, and reports which field holds the id. Values are read through bean
 * getters in getDeclaredFields order, and that order decides parameter positions.
 */
package upm.commons.jdbc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.beanutils.PropertyUtils;
import org.postgresql.util.PGobject;

import upm.commons.jdbc.annotation.Id;
import upm.commons.jdbc.annotation.Json;
import upm.commons.jdbc.annotation.JsonRaw;
import upm.commons.jdbc.annotation.JsonType;
import upm.commons.jdbc.annotation.Transient;

public final class StatementParametersMapper {

    public static <T> Field mapStatementParameters(T entity, PreparedStatement statement, boolean forUpdate) throws SQLException {
        Field idField = null;
        Field[] fields = entity.getClass().getDeclaredFields();
        int i = 1;
        try {
            for (final Field f : fields) {
                if (f.getAnnotation(Id.class) != null) {
                    idField = f;
                } else if (f.getAnnotation(Transient.class) == null) {
                    String columnName = QueryUtils.getSelectColumnName(f);
                    if (null != columnName) {
                        // The JsonRaw value's toString is sent unchanged as a PostgreSQL json
                        // object, and a null property becomes SQL NULL.
                        if (null != f.getAnnotation(JsonRaw.class)) {
                            Object fieldValue = PropertyUtils.getProperty(entity, f.getName());
                            if (null != fieldValue) {
                                statement.setObject(i++, new PGobject() {{
                                    setType("json");
                                    setValue(fieldValue.toString());
                                }});
                            } else {
                                statement.setNull(i++, Types.NULL);
                            }
                        } else if (null != f.getAnnotation(Json.class) || null != f.getAnnotation(JsonType.class)) {
                            Object fieldValue = PropertyUtils.getProperty(entity, f.getName());
                            if (null != fieldValue) {
                                // Json and JsonType values are serialized by Jackson first; a
                                // serialization failure is rethrown unchecked.
                                ObjectMapper mapper = new ObjectMapper();
                                try {
                                    String strValue = mapper.writeValueAsString(fieldValue);
                                    statement.setObject(i++, new PGobject() {{
                                        setType("json");
                                        setValue(strValue);
                                    }});
                                } catch (JsonProcessingException ex) {
                                    throw new RuntimeException(ex);
                                }
                            } else {
                                statement.setNull(i++, Types.NULL);
                            }
                        } else {
                            // Other values go to setObject unchanged, so the driver chooses the
                            // SQL type.
                            Object fieldValue = PropertyUtils.getProperty(entity, f.getName());
                            statement.setObject(i++, fieldValue);
                        }
                    }
                }
            }
            // For updates the id is bound after all other columns, and only when it has a column
            // name.
            if (forUpdate && null != idField) {
                String columnName = QueryUtils.getSelectColumnName(idField);
                if (null != columnName) {
                    Object value = PropertyUtils.getProperty(entity, idField.getName());
                    statement.setObject(i++, value);
                }
            }
            return idField;
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
            throw new RuntimeException("Something goes wrong.", ex);
        }
    }

}
