/*
 * Fills one DTO object from the current row of a JDBC ResultSet by reflection. It creates the
 * instance through the no-argument constructor, walks the fields of the type and of every
 * superclass, gets each field's column name from QueryUtils and assigns the value by property name
 * through BeanUtils. SQL arrays become Lists, json and jsonb PGobjects are parsed with Jackson or
 * kept as raw text, other PGobjects are set as their string value, and any other value is set as
 * returned.
 */
package upm.commons.jdbc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.commons.beanutils.BeanUtils;
import org.postgresql.util.PGobject;

import upm.commons.jdbc.annotation.JsonRaw;
import upm.commons.jdbc.annotation.JsonType;
import upm.commons.jdbc.annotation.JsonTypeReference;
import upm.commons.jdbc.annotation.Transient;

public class ResultSetMapper {
    /**
     * Стандартная реализация, преобразующие поля с помощью рефлексии. Пример: параметр является DTO объектом, где
     * классы DTO имеют дефолтный конструктор и открытые аргументы с теми же названиями, что и в ResultSet.
     * @param resultSet - запрос
     * @param type - тип DTO объекта
     * @param <T> - тип DTO объекта
     * @return заполненный запросом DTO объект
     */
    public static <T extends Object> T mapRow(ResultSet resultSet, Class<T> type)
            throws ReflectiveOperationException, InstantiationException, IllegalAccessException, InvocationTargetException, SQLException {

        // The type must have an accessible no-argument constructor, otherwise the reflective
        // exception propagates to the caller.
        T instance = type.getDeclaredConstructor().newInstance();

        Field[] fields = type.getDeclaredFields();
        // Superclass fields are appended after the declared ones, so inherited columns are mapped
        // too.
        for (Class<?> sc = type.getSuperclass(); sc != null; sc = sc.getSuperclass()) {
            fields = QueryUtils.concatFields(fields, sc.getDeclaredFields());
        }
        for (Field f : fields) {
            if (f.getAnnotation(Transient.class) == null) {

                // Gives null for static or transient-modifier fields; for a JsonField field it
                // gives the select alias, e.g. column data with key name gives data_name.
                String columnName = QueryUtils.getResultSetColumnName(f);

                if(columnName == null)
                    continue;

                Object val = resultSet.getObject(columnName);
                // A SQL NULL leaves the field at whatever value the constructor set.
                if(val == null)
                    continue;

                if (val instanceof Array) {
                    Array arrayVal = resultSet.getArray(columnName);
                    // The column is read again as java.sql.Array and its elements are wrapped as a
                    // List, so the field's setter must accept a List.
                    BeanUtils.setProperty(instance, f.getName(), Arrays.asList((Object[]) arrayVal.getArray()));
                } else if (val instanceof PGobject) {
                    PGobject dbObj = (PGobject) val;
                    if(dbObj.getType().equals("jsonb") || dbObj.getType().equals("json")) {
                        String jsonValue = dbObj.getValue();
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            JsonType typeAnnotation = f.getAnnotation(JsonType.class);
                            // JsonRaw only takes effect on String fields; on other types the value
                            // is parsed instead.
                            if(f.getAnnotation(JsonRaw.class) != null && f.getType() == String.class) {
                                BeanUtils.setProperty(instance, f.getName(), jsonValue);
                            } else if(typeAnnotation != null) {
                                Class<?> typeReference = typeAnnotation.type();
                                // The first public constructor of the class named by JsonType is
                                // called with no arguments, and the result must be a
                                // JsonTypeReference whose type() gives Jackson a generic target
                                // such as a list of DTOs.
                                JsonTypeReference typeReferenceInstance = (JsonTypeReference) typeReference.getConstructors()[0].newInstance();
                                Object object = mapper.readValue(jsonValue, typeReferenceInstance.type());
                                BeanUtils.setProperty(instance, f.getName(), object);
                            } else {
                                Object object = mapper.readValue(jsonValue, f.getType());
                                if(object != null) {
                                    BeanUtils.setProperty(instance, f.getName(), object);
                                }
                            }
                        } catch (JsonProcessingException ex) {
                            // Jackson parse errors are rethrown unchecked, so they are not part of
                            // the declared exceptions.
                            throw new RuntimeException(ex);
                        }
                    } else {
                        if(dbObj.getValue() != null) {
                            BeanUtils.setProperty(instance, f.getName(), dbObj.getValue());
                        }
                    }
                } else if(!resultSet.wasNull()) {
                    BeanUtils.setProperty(instance, f.getName(), resultSet.getObject(columnName));
                }
            }
        }
        return instance;
    }

}
