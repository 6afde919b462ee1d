/*
 * Runs the DAO against a live PostgreSQL server set up by Entities, so these tests need that
 * server. Most tests create temp tables and use them through the same query object, because a temp
 * table is visible only in the session that made it. The tests cover entity CRUD, JSON columns,
 * raw and batch SQL, bulk copy, single-transaction queries and state listeners.
 */
package upm.commons.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import upm.commons.jdbc.Entities.Document;
import upm.commons.jdbc.Entities.Employee;
import upm.commons.jdbc.Entities.Person;
import upm.commons.jdbc.Entities.Point;

class SimpleDbDaoTest {

    /**
     * JUnit makes a new test instance for each test method by default, so each test gets its own
     * DAO.
     */
    private final SimpleDbDao dao = Entities.dao();

    @Test
    void entityCrud() throws SQLException {
        try (SimpleDbQuery q = dao.createQuery()) {
            q.executeNonQuery("create temp table person (id bigserial primary key, name text, years int)");
            Person ann = new Person("Ann", 30);
            ann.setNote("not stored");
            // After create, the generated id has been written back into the entity.
            q.create(ann);
            assertNotNull(ann.getId());
            q.create(List.of(new Person("Bob", 40), new Person("Cid", 50)));

            // Arguments are: class, where text, order-by text, and the where parameters. The
            // filter leaves Bob and Cid; "years desc" puts Cid first.
            List<Person> older = q.select(Person.class, "years > ?", "years desc", new Object[] {35});
            assertEquals(List.of("Cid", "Bob"), older.stream().map(Person::getName).toList());

            ann.setAge(31);
            q.update(ann);
            // This overload has no order argument; the parameters follow the where text directly.
            Person read = q.select(Person.class, "id = ?", new Object[] {ann.getId()}).get(0);
            assertEquals(31, read.getAge());
            // note was set on ann before create, but it is transient, so it is neither stored nor
            // read back.
            assertNull(read.getNote());

            older.forEach(p -> p.setName(p.getName().toUpperCase()));
            q.update(older);
            assertEquals(List.of("Ann", "BOB", "CID"),
                    q.select(Person.class, null, "id").stream().map(Person::getName).toList());

            q.delete(ann);
            assertEquals(2, q.select(Person.class, null).size());
            // Deleting the list removes the remaining two rows, leaving the table empty.
            q.delete(older);
            assertTrue(q.select(Person.class, null).isEmpty());
        }
    }

    @Test
    void inheritedColumnsAreRead() throws SQLException {
        try (SimpleDbQuery q = dao.createQuery()) {
            q.executeNonQuery("create temp table employee (id bigserial primary key, name text, years int, dept text)");
            q.executeNonQuery("insert into employee (name, years, dept) values ('Eve', 28, 'ops')");
            Employee read = q.select(Employee.class, "dept = ?", new Object[] {"ops"}).get(0);
            assertNotNull(read.getId());
            assertEquals("Eve", read.getName());
            assertEquals(28, read.getAge());
        }
    }

    @Test
    void jsonColumns() throws Exception {
        try (SimpleDbQuery q = dao.createQuery()) {
            // meta is plain json while the other columns are jsonb, so both column types are
            // exercised.
            q.executeNonQuery("create temp table doc (id bigserial primary key, meta json, raw jsonb, tree jsonb, points jsonb, addr jsonb)");
            Document doc = new Document();
            doc.setMeta(Map.of("tags", List.of("a", "b")));
            doc.setRaw("{\"k\": 1}");
            doc.setTree(new ObjectMapper().readTree("{\"a\":[1,2]}"));
            Point p = new Point();
            p.x = 3;
            p.y = 4;
            doc.setPoints(List.of(p));
            doc.setStreet("Main");
            doc.setCity("Lima");
            q.create(doc);

            Document read = q.select(Document.class, "id = ?", new Object[] {doc.getId()}).get(0);
            assertEquals(List.of("a", "b"), read.getMeta().get("tags"));
            assertEquals("{\"k\": 1}", read.getRaw());
            // JsonNode compares by content, so the tree read back equals the one written.
            assertEquals(doc.getTree(), read.getTree());
            assertEquals(4, read.getPoints().get(0).y);
            assertEquals("Main", read.getStreet());
            assertEquals("Lima", read.getCity());
            // addr->>'city' reads the key as text straight from SQL. This confirms city was stored
            // as a key of the addr object, not as a separate column.
            try (ResultSet rs = q.execute("select addr->>'city' from doc")) {
                assertTrue(rs.next());
                assertEquals("Lima", rs.getString(1));
            }
        }
    }

    @Test
    void rawSql() throws SQLException {
        try (SimpleDbQuery q = dao.createQuery()) {
            // The overload without parameters returns a boolean, which is false for this DDL
            // statement. The overload with parameters returns the update count, and the list form
            // returns one count per parameter set.
            assertFalse(q.executeNonQuery("create temp table t (n int)"));
            assertEquals(2, q.executeNonQuery("insert into t values (?), (?)", new Object[] {1, 2}));
            int[] counts = q.executeNonQuery("update t set n = n * 10 where n >= ?",
                    List.of(new Object[] {2}, new Object[] {100}));
            // The first set (n >= 2) updates only the row with 2, giving 1. The second (n >= 100)
            // matches no row, giving 0.
            assertArrayEquals(new int[] {1, 0}, counts);
            try (ResultSet rs = q.execute("select sum(n) from t")) {
                assertTrue(rs.next());
                // The rows are now 1 and 20, so the sum is 21.
                assertEquals(21, rs.getInt(1));
            }
        }
    }

    @Test
    void bulkLoadKeepsQuotesCommasAndNulls() throws Exception {
        try (SimpleDbQuery q = dao.createQuery()) {
            q.executeNonQuery("create temp table t (n int, s text)");
            // The value holds quotes, a comma and a newline, all of which must survive the bulk
            // copy.
            String tricky = "say \"hi\", then\nleave";
            q.copyDataIntoTable(List.of(new Object[] {1, tricky}, new Object[] {null, null}, new Object[] {3, "NULL"}),
                    List.of("n", "s"), "t");
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = q.execute("select n, s from t order by n nulls last")) {
                while (rs.next()) {
                    rows.add(rs.getObject(1) + "|" + rs.getString(2));
                }
            }
            // Java null becomes SQL null, while the text "NULL" stays text. Because of "nulls
            // last" the null row comes last, and string concatenation prints its nulls as "null".
            assertEquals(List.of("1|" + tricky, "3|NULL", "null|null"), rows);
        }
    }

    @Test
    void singleTransactionQueryCommitsOrRollsBack() throws SQLException {
        try (SimpleDbQuery q = dao.createQuery()) {
            // A plain query runs this three-statement setup in one call.
            q.executeNonQuery("drop schema if exists upm_tx cascade; create schema upm_tx; create table upm_tx.t (n int)");
        }
        // With a schema argument, the unqualified table t resolves to upm_tx.t. Closing the query
        // commits the insert of 1.
        try (CommonQuery q = dao.createSingleTransactionQuery("upm_tx")) {
            q.executeNonQuery("insert into t values (?)", new Object[] {1});
        }
        try (CommonQuery q = dao.createSingleTransactionQuery("upm_tx")) {
            q.executeNonQuery("insert into t values (?)", new Object[] {2});
            // The failing statement makes the whole transaction roll back at close, including the
            // insert of 2. The final check finds only 1.
            assertThrows(SQLException.class, () -> q.executeNonQuery("insert into no_such_table values (1)"));
        }
        try (CommonQuery q = dao.createSingleTransactionQuery()) {
            try (ResultSet rs = q.execute("select array_agg(n) from upm_tx.t")) {
                assertTrue(rs.next());
                // array_agg returns one SQL array, and getArray turns it into an Object[] of its
                // values.
                assertEquals(List.of(1), Arrays.asList((Object[]) rs.getArray(1).getArray()));
            }
            q.executeNonQuery("drop schema upm_tx cascade");
        }
    }

    @Test
    void stateListeners() {
        // The lists are synchronized because assertTimeoutPreemptively runs init on another
        // thread.
        List<State> heard = Collections.synchronizedList(new ArrayList<>());
        List<State> removedHeard = Collections.synchronizedList(new ArrayList<>());
        StateChangeListener removed = (source, state) -> removedHeard.add(state);
        dao.addStateChangeListener((source, state) -> heard.add(state));
        dao.addStateChangeListener(removed);
        // The removed listener hears only what it got while it was registered, which is the
        // Initialyzed state it was told when added.
        dao.removeStateChangeListener(removed);
        List<State> onceHeard = Collections.synchronizedList(new ArrayList<>());
        dao.addStateChangeListener(new StateChangeListener() {
            @Override
            public void stateChanged(Object source, State state) {
                onceHeard.add(state);
                if (state == State.Initialization) {
                    // A listener can remove itself inside its own callback. After Initialization
                    // it hears nothing more.
                    dao.removeStateChangeListener(this);
                }
            }
        });
        assertTimeoutPreemptively(Duration.ofSeconds(10), dao::init);
        dao.release();
        // Registration reports the current state, Initialyzed. init then reports Initialization
        // and Initialyzed, and release reports NotInitialyzed.
        assertEquals(List.of(State.Initialyzed, State.Initialization, State.Initialyzed, State.NotInitialyzed), heard);
        assertEquals(List.of(State.Initialyzed), removedHeard);
        assertEquals(List.of(State.Initialyzed, State.Initialization), onceHeard);
    }
}
