/*
 * Tests RoundRobin, which hands out list items in turn, and CachedRoundRobin, which hands out
 * items by a hash argument.
 */
package upm.commons.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class RoundRobinTest {

    @Test
    void nextCyclesThroughItems() {
        RoundRobin<String> rr = new RoundRobin<>(List.of("a", "b", "c"));
        // After the last item, next wraps back to the first.
        assertEquals(List.of("a", "b", "c", "a"), Stream.generate(rr::next).limit(4).toList());
        // An empty list yields null.
        assertNull(new RoundRobin<String>(List.of()).next());
    }

    @Test
    void cachedRoundRobinKeepsItemPerHash() {
        CachedRoundRobin<String> rr = new CachedRoundRobin<>(List.of("a", "b"));
        assertEquals("a", rr.next(7));
        assertEquals("b", rr.next(8));
        assertEquals("a", rr.next(9));
        // Hash 8 is asked for a second time and gets the same item, "b", that it got the first
        // time.
        assertEquals("b", rr.next(8));
    }
}
