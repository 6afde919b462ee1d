/*
 * Checks the SQL that QueryGenerator builds from the annotated entities, and the name lookups in
 * QueryUtils, without touching a database.
 */
package upm.commons.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import upm.commons.jdbc.Entities.Document;
import upm.commons.jdbc.Entities.Person;

class QueryGeneratorTest {

    @Test
    void sqlForAnnotatedClass() {
        // id is neither inserted nor bound; it comes back through "returning id". The @Transient
        // note is left out.
        assertEquals("insert into person (name,years) values (?,?) returning id", QueryGenerator.generateInsert(Person.class));
        // Every non-id column is set, in field order, and id is the last parameter.
        assertEquals("update person SET name=?,years=? where id=?", QueryGenerator.generateUpdate(Person.class));
        assertEquals("delete from person where id=?", QueryGenerator.generateDelete(Person.class));
        // Select lists id first. The where text and the order column are appended as given.
        assertEquals("select id,name,years from person where years > ? order by name",
                QueryGenerator.generateSelect(Person.class, "years > ?", "name"));
    }

    @Test
    void jsonFieldsShareOneColumn() {
        // The two addr fields become a single jsonb_build_object with one placeholder per key, in
        // field order, so the insert has 6 parameters for 5 columns.
        assertEquals("insert into doc (meta,raw,tree,points,addr) values (?,?,?,?,jsonb_build_object('street',?,'city',?)) returning id",
                QueryGenerator.generateInsert(Document.class));
        assertEquals("update doc SET meta=?,raw=?,tree=?,points=?,addr=jsonb_build_object('street',?,'city',?) where id=?",
                QueryGenerator.generateUpdate(Document.class));
        // With no where or order the query ends at the table. Each JSON key comes back as
        // addr->'key', aliased column_key.
        assertEquals("select id,meta,raw,tree,points,addr->'street' as addr_street,addr->'city' as addr_city from doc",
                QueryGenerator.generateSelect(Document.class));
    }

    /**
     * The mapping below leaves out the static and the final field. first_name is mapped under
     * "firstName", and age under its column "years".
     */
    static class Row {
        static int ignored;
        final int fixed = 0;
        String first_name;
        @upm.commons.jdbc.annotation.Column(name = "years")
        int age;
    }

    @Test
    void namesAndMapping() {
        assertEquals("doc", QueryUtils.getTableName(Document.class));
        // With no @Table the table name is the class name in lower case.
        assertEquals("row", QueryUtils.getTableName(Row.class));
        assertEquals(Map.of("addr", List.of("street", "city")), QueryUtils.getJsonColumnsNames(Document.class));
        assertEquals(Map.of("firstName", "firstName", "years", "age"), QueryUtils.getEntityColumnMapping(Row.class));
    }
}
