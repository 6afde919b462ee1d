/*
 * Tests HashMapDeque, a deque of values where each value also has a key for lookup. Values leaving
 * by poll, pop, remove, iterator removal or clear also drop out of the key lookup.
 */
package upm.commons.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class HashMapDequeTest {

    /**
     * Trace of the insertions: [1], then [0,1], then [0,1,2], then [-1,0,1,2], then [-1,0,1,2,3].
     * Both push and addFirst add at the head, and offer and offerLast add at the tail.
     */
    private HashMapDeque<String, Integer> filled() {
        HashMapDeque<String, Integer> d = new HashMapDeque<>();
        d.add("a", 1);
        d.addFirst("z", 0);
        d.offerLast("b", 2);
        d.push("y", -1);
        d.offer("c", 3);
        return d;
    }

    @Test
    void dequeOperationsAndLookupByKey() {
        HashMapDeque<String, Integer> d = filled();
        assertEquals(5, d.size());
        assertEquals(-1, d.peekFirst());
        assertEquals(3, d.getLast());
        assertEquals(2, d.get("b"));
        List<Integer> values = new ArrayList<>();
        // The iterator runs from head to tail.
        d.iterator().forEachRemaining(values::add);
        assertEquals(List.of(-1, 0, 1, 2, 3), values);
    }

    @Test
    void keyMapFollowsValuesLeaving() {
        HashMapDeque<String, Integer> d = filled();
        // poll and pop take from the head, so they remove -1 and then 0.
        assertEquals(-1, d.poll());
        assertFalse(d.containsKey("y"));
        assertEquals(0, d.pop());
        assertFalse(d.containsKey("z"));
        assertEquals(3, d.removeLast());
        assertFalse(d.containsKey("c"));

        // After the three removals the deque holds [1,2]. The forward iterator removes 1 and the
        // descending one removes 2, and each removal clears its key.
        Iterator<Integer> it = d.iterator();
        it.next();
        it.remove();
        assertFalse(d.containsKey("a"));
        Iterator<Integer> desc = d.descendingIterator();
        assertEquals(2, desc.next());
        desc.remove();
        assertFalse(d.containsKey("b"));
        assertTrue(d.isEmpty());

        d.add("q", 9);
        d.clear();
        assertFalse(d.containsKey("q"));
        // poll on an empty deque returns null rather than throwing.
        assertNull(d.poll());
    }

    @Test
    void repeatedKeyStaysMappedWhileQueued() {
        // Three values are queued under one key. get returns the newest value still queued: after
        // 1 is polled it returns 3, and after 3 leaves by pollLast it returns 2. The key
        // disappears only when its last value leaves.
        HashMapDeque<String, Integer> d = new HashMapDeque<>();
        d.add("k", 1);
        d.add("k", 2);
        d.add("k", 3);
        assertEquals(1, d.poll());
        assertEquals(3, d.get("k"));
        assertEquals(3, d.pollLast());
        assertEquals(2, d.get("k"));
        assertEquals(2, d.remove());
        assertFalse(d.containsKey("k"));
    }
}
