/*
 * Builds a PostgreSQL DataSource from environment variables with local defaults and hands it to
 * SimpleDbDao. Then, inside one query scope, it creates a temporary city table, inserts two City
 * rows and prints the rows that select returns.
 */
import java.util.List;

import org.postgresql.ds.PGSimpleDataSource;

import upm.commons.jdbc.SimpleDbDao;
import upm.commons.jdbc.SimpleDbQuery;
import upm.commons.jdbc.annotation.Id;
import upm.commons.jdbc.annotation.Table;

/**
 * A caller's first use of upm.commons.jdbc: hand SimpleDbDao a DataSource,
 * store two annotated entities and read them back.
 */
public class Example {

    @Table(name = "city")
    public static class City {
        /**
         * The one-argument constructor leaves id null, and the bigserial column lets the database
         * generate its value.
         */
        @Id
        private Long id;
        private String name;

        public City() {
        }

        public City(String name) {
            this.name = name;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Falls back to def when the variable is unset or empty, so an unset PGPORT yields "5432".
     */
    private static String env(String name, String def) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? def : value;
    }

    public static void main(String[] args) throws Exception {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setServerNames(new String[] {env("PGHOST", "localhost")});
        // A non-numeric PGPORT throws NumberFormatException out of main.
        dataSource.setPortNumbers(new int[] {Integer.parseInt(env("PGPORT", "5432"))});
        dataSource.setUser(env("PGUSER", "postgres"));
        dataSource.setDatabaseName(env("PGDATABASE", "postgres"));

        SimpleDbDao dao = new SimpleDbDao();
        dao.setDataSource(dataSource);

        // Try-with-resources closes the query even if a statement fails.
        try (SimpleDbQuery query = dao.createQuery()) {
            // A temporary table lasts only for its database session, so nothing remains after the
            // run.
            query.executeNonQuery("create temp table city (id bigserial primary key, name text)");
            query.create(new City("Lima"));
            query.create(new City("Oslo"));
            List<City> cities = query.select(City.class, null, "id");
            for (City city : cities) {
                System.out.println(city.getId() + " " + city.getName());
            }
        }
    }
}
