/*
 * Holds the entity classes of the jdbc tests and builds the DAO they run against. The connection
 * settings come from environment variables, with defaults. Person shows the plain column mapping:
 * an id, a renamed column and a field that is not stored. Document shows the JSON mappings: a map,
 * raw JSON, a typed list, and two fields packed into one jsonb column.
 */
package upm.commons.jdbc;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import org.postgresql.ds.PGSimpleDataSource;

import upm.commons.jdbc.annotation.Column;
import upm.commons.jdbc.annotation.Id;
import upm.commons.jdbc.annotation.Json;
import upm.commons.jdbc.annotation.JsonField;
import upm.commons.jdbc.annotation.JsonRaw;
import upm.commons.jdbc.annotation.JsonType;
import upm.commons.jdbc.annotation.JsonTypeReference;
import upm.commons.jdbc.annotation.Table;
import upm.commons.jdbc.annotation.Transient;

/**
 * Annotated entities and the data source of the jdbc tests (the server named by the PG* variables).
 */
public class Entities {

    /**
     * Builds a PostgreSQL data source from PGHOST, PGPORT, PGUSER and PGDATABASE, falling back to
     * localhost, 5432, postgres and postgres. No password is set here.
     */
    static DataSource dataSource() {
        PGSimpleDataSource ds = new PGSimpleDataSource();
        ds.setServerNames(new String[] {env("PGHOST", "localhost")});
        // A PGPORT value that is not a number makes Integer.parseInt throw NumberFormatException.
        ds.setPortNumbers(new int[] {Integer.parseInt(env("PGPORT", "5432"))});
        ds.setUser(env("PGUSER", "postgres"));
        ds.setDatabaseName(env("PGDATABASE", "postgres"));
        return ds;
    }

    private static String env(String name, String def) {
        String value = System.getenv(name);
        // An empty variable counts the same as a missing one and gets the default.
        return value == null || value.isEmpty() ? def : value;
    }

    /**
     * The data source is attached here, but init is not called; only the stateListeners test calls
     * init and release.
     */
    static SimpleDbDao dao() {
        SimpleDbDao dao = new SimpleDbDao();
        dao.setDataSource(dataSource());
        return dao;
    }

    /**
     * Maps to table "person" (insert, update and delete queries are built from this class). id is
     * left out of insert values and comes back through "returning id".
     */
    public static class Person {
        @Id
        private Long id;
        private String name;
        /**
         * Stored in column "years" rather than under the field name.
         */
        @Column(name = "years")
        private Integer age;
        /**
         * Left out of every generated query, so a row read back has note null.
         */
        @Transient
        private String note;

        public Person() {
        }

        public Person(String name, Integer age) {
            this.name = name;
            this.age = age;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
    }

    /**
     * Read from table "employee". Its id, name and age come from Person, and dept is its own
     * column.
     */
    public static class Employee extends Person {
        private String dept;

        public String getDept() { return dept; }
        public void setDept(String dept) { this.dept = dept; }
    }

    /**
     * Element type of Document.points, written to and read from JSON by its public fields.
     */
    public static class Point {
        public int x;
        public int y;
    }

    /**
     * The anonymous TypeReference subclass keeps the full List<Point> type at runtime, which
     * erasure would otherwise lose. The JSON reader can then build Point objects rather than plain
     * maps.
     */
    public static class PointsType implements JsonTypeReference {
        @Override
        public TypeReference<?> type() {
            return new TypeReference<List<Point>>() {};
        }
    }

    /**
     * Overrides the default table name "document".
     */
    @Table(name = "doc")
    public static class Document {
        @Id
        private Long id;
        @Json
        private Map<String, Object> meta;
        /**
         * The test stores the text {"k": 1} and reads the same text back.
         */
        @JsonRaw
        private String raw;
        @JsonRaw
        private JsonNode tree;
        @JsonType(type = PointsType.class)
        private List<Point> points;
        /**
         * street and city share column addr. Insert and update build it with
         * jsonb_build_object('street',?,'city',?), and select reads each key back as its own
         * aliased column.
         */
        @JsonField(name = "street")
        @Column(name = "addr")
        private String street;
        @JsonField(name = "city")
        @Column(name = "addr")
        private String city;

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public Map<String, Object> getMeta() { return meta; }
        public void setMeta(Map<String, Object> meta) { this.meta = meta; }
        public String getRaw() { return raw; }
        public void setRaw(String raw) { this.raw = raw; }
        public JsonNode getTree() { return tree; }
        public void setTree(JsonNode tree) { this.tree = tree; }
        public List<Point> getPoints() { return points; }
        public void setPoints(List<Point> points) { this.points = points; }
        public String getStreet() { return street; }
        public void setStreet(String street) { this.street = street; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
    }
}
