/*
 * Tests QueuedThreadPool. Worker threads take pushed elements from a queue and hand each to a
 * handler. A false result from the handler gets the element retried ahead of later ones, and a
 * thrown exception goes to an error callback. After stop, the workers end.
 */
package upm.commons.threading.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import upm.commons.holders.CompletableFutureHolder;

class QueuedThreadPoolTest {

    /**
     * Finds pool workers by scanning all live threads for names that start with the pool name.
     */
    private static boolean workersAlive(String poolName) {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith(poolName) && t.isAlive());
    }

    @Test
    void workersHandlePushedElementsUntilStopped() throws Exception {
        AtomicInteger emptySeen = new AtomicInteger();
        // Each element carries its own future. The handler completes that future with twice the
        // value, so the results can be checked in push order whichever worker handled them.
        QueuedThreadPool<CompletableFutureHolder<Integer>> pool = new QueuedThreadPool<>(
                holder -> holder.getFuture().complete(holder.getObject() * 2),
                emptySeen::incrementAndGet, 2, 50L, "doubling");
        pool.start();
        List<CompletableFuture<Integer>> futures = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            CompletableFuture<Integer> future = new CompletableFuture<>();
            futures.add(future);
            assertTrue(pool.push(new CompletableFutureHolder<>(i, future)));
        }
        List<Integer> results = new ArrayList<>();
        for (CompletableFuture<Integer> future : futures) {
            results.add(future.get(10, TimeUnit.SECONDS));
        }
        assertEquals(List.of(2, 4, 6, 8, 10), results);
        assertTrue(emptySeen.get() > 0);

        // stop does not wait for the workers, so the test polls for up to 5 seconds until no
        // thread named "doubling" is alive.
        pool.stop();
        long deadline = System.currentTimeMillis() + 5000;
        while (workersAlive("doubling") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(workersAlive("doubling"));
    }

    @Test
    void failedElementRetriedFirstAndThrowableGoesToErrorHandler() throws Exception {
        List<String> handled = Collections.synchronizedList(new ArrayList<>());
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch last = new CountDownLatch(1);
        // One worker thread, set by the 1 below, keeps the handling order deterministic.
        QueuedThreadPool<String> pool = new QueuedThreadPool<>(element -> {
            handled.add(element);
            if (element.equals("boom")) {
                throw new IllegalStateException(element);
            }
            if (element.equals("y")) {
                last.countDown();
            }
            // The first "x" returns false and is handled again before "boom". The second "x"
            // returns true, because "x" has then been seen twice.
            return !element.equals("x") || Collections.frequency(handled, "x") > 1;
        }, errors::add, 1, 50L);
        // Elements pushed before start wait in the queue until the worker begins.
        pool.push("x");
        pool.push("boom");
        pool.push("y");
        pool.start();
        assertTrue(last.await(10, TimeUnit.SECONDS));
        pool.stop();
        // "boom" appears once: a thrown exception reaches the error handler and the element is not
        // retried.
        assertEquals(List.of("x", "x", "boom", "y"), handled);
        assertEquals(1, errors.size());
        assertEquals("boom", errors.get(0).getMessage());
    }
}
