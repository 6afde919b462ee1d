/*
 * Tests that RankedFixedSizeThreadPoolExecutor runs every task of one rank on one thread, in
 * submission order. Here five ranks share three threads.
 */
package upm.commons.threading.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RankedFixedSizeThreadPoolExecutorTest {

    @Test
    void tasksOfOneRankRunOnOneThreadInOrder() throws InterruptedException {
        RankedFixedSizeThreadPoolExecutor executor = new RankedFixedSizeThreadPoolExecutor(3);
        Map<Integer, List<Integer>> order = new TreeMap<>();
        Map<Integer, List<String>> threads = new TreeMap<>();
        CountDownLatch done = new CountDownLatch(40);
        for (int i = 0; i < 40; i++) {
            // i % 5 runs 0 to 4, so the ranks are -2 to 2, including negatives, with 8 tasks each.
            int rank = i % 5 - 2;
            int task = i;
            executor.execute(rank, () -> {
                // Tasks run on three threads, so access to both maps is guarded by one lock on
                // order.
                synchronized (order) {
                    order.computeIfAbsent(rank, k -> new ArrayList<>()).add(task);
                    threads.computeIfAbsent(rank, k -> new ArrayList<>()).add(Thread.currentThread().getName());
                }
                done.countDown();
            });
        }
        // Recording happens before countDown, so after await every task's entry can be read.
        // shutdown comes only once all 40 tasks are done.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        executor.shutdown();
        assertEquals(Set.of(-2, -1, 0, 1, 2), order.keySet());
        // Task numbers grow with submission, so ascending lists mean each rank kept submission
        // order.
        order.forEach((rank, tasks) -> assertEquals(tasks.stream().sorted().toList(), tasks));
        threads.forEach((rank, names) -> assertEquals(1, names.stream().collect(Collectors.toSet()).size()));
    }
}
