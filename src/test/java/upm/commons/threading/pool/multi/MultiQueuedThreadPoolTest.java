/*
 * Tests MultiQueuedThreadPool. It keeps one queued pool per index, here 3, and sends each pushed
 * element to the pool chosen from its rank. Each pool's single worker handles its elements in push
 * order.
 */
package upm.commons.threading.pool.multi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MultiQueuedThreadPoolTest {

    @Test
    void elementGoesToPoolOfRankInOrder() throws InterruptedException {
        Map<String, List<Integer>> byThread = new TreeMap<>();
        CountDownLatch done = new CountDownLatch(30);
        MultiQueuedThreadPool<Integer> pool = new MultiQueuedThreadPool<>(element -> {
            synchronized (byThread) {
                byThread.computeIfAbsent(Thread.currentThread().getName(), k -> new ArrayList<>()).add(element);
            }
            done.countDown();
            return true;
        }, 3, 50L, "multi");
        pool.start();
        for (int i = 0; i < 30; i++) {
            // Ranks are i % 6, from 0 to 5. Ranks r and r+3 reach the same pool, so pool p gets p,
            // p+3, p+6 and so on: 10 of the 30 elements.
            pool.push(i % 6, i);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        pool.stop();
        assertEquals(3, byThread.size());
        for (int rank = 0; rank < 3; rank++) {
            // Worker threads are named "<pool name> - <pool index> - <worker index>".
            List<Integer> elements = byThread.get("multi - " + rank + " - 0");
            assertEquals(10, elements.size());
            for (int k = 0; k < elements.size(); k++) {
                // For pool 1 the expected list is 1, 4, 7, … 28, in push order.
                assertEquals(rank + 3 * k, elements.get(k));
            }
        }
    }

    @Test
    void negativeRankGoesToPoolOfItsRemainder() throws InterruptedException {
        List<String> threads = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        MultiQueuedThreadPool<Integer> pool = new MultiQueuedThreadPool<>(element -> {
            threads.add(Thread.currentThread().getName());
            done.countDown();
            return true;
        }, 3, 50L, "neg");
        pool.start();
        // In Java, -4 % 3 is -1. The test expects pool 1, the remainder without its sign, not 2 as
        // Math.floorMod would give.
        assertTrue(pool.push(-4, 7));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        pool.stop();
        assertEquals(List.of("neg - 1 - 0"), threads);
    }
}
