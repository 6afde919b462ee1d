/*
 * Tests TimeoutCache, whose entries carry a timestamp and count as gone once older than the
 * timeout in milliseconds. The tests backdate entries through the three-argument put rather than
 * by sleeping.
 */
package upm.commons.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TimeoutCacheTest {

    @Test
    void entriesOlderThanTimeoutAreGone() {
        TimeoutCache<String, Integer> cache = new TimeoutCache<>(60_000);
        cache.put("a", 1);
        // Backdating by 61 seconds puts these two entries past the 60,000 ms timeout.
        cache.put("old", 2, Instant.now().minusSeconds(61));
        cache.put("stale", 3, Instant.now().minusSeconds(61));
        assertEquals(Optional.of(1), cache.get("a"));
        assertEquals(1, cache.getHolder("a").get().get());
        assertEquals(Optional.empty(), cache.get("old"));
        // "old" has already dropped out after the failed get, but "stale" was never read and stays
        // listed until cleanup.
        assertEquals(Set.of("a", "stale"), cache.keys());
        cache.cleanup();
        assertEquals(List.of(1), cache.values());
        assertEquals(1, cache.remove("a"));
        // Removing a key that is no longer present returns null.
        assertNull(cache.remove("a"));
        assertTrue(cache.isEmpty());
    }

    @Test
    void getRefreshesTimeOnlyWhenUpdateTimeOnAccess() {
        Instant put = Instant.now().minusMillis(400);
        TimeoutCache<String, Integer> still = new TimeoutCache<>(600);
        still.put("a", 1, put);
        // The entry is 400 ms old, inside the 600 ms timeout, and a plain cache leaves its
        // timestamp untouched when it is read.
        assertEquals(put, still.getHolder("a").get().getTimestamp());

        // The true argument makes each access move the entry's timestamp forward.
        TimeoutCache<String, Integer> refreshed = new TimeoutCache<>(600, true);
        refreshed.put("a", 1, put);
        assertTrue(refreshed.getHolder("a").get().getTimestamp().isAfter(put));
    }
}
