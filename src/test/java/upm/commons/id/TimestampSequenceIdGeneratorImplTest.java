/*
 * Tests TimestampSequenceIdGeneratorImpl. Each id holds epoch seconds shifted left by 20 bits,
 * plus a sequence number in the low 20 bits.
 */
package upm.commons.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class TimestampSequenceIdGeneratorImplTest {

    @Test
    void idsAreSecondsShiftedPlusSequence() {
        IdGenerator generator = new TimestampSequenceIdGeneratorImpl();
        long before = System.currentTimeMillis() / 1000;
        long first = generator.generateLong();
        long second = generator.generateLong();
        long after = System.currentTimeMillis() / 1000;

        assertTrue(second > first);
        // The mask 0xfffff keeps the low 20 bits. On a fresh generator the sequence starts at 1,
        // so the second id ends in 2.
        assertEquals(1, first & 0xfffff);
        assertEquals(2, second & 0xfffff);
        // Shifting right by 20 bits recovers the seconds. These must lie between the clock
        // readings taken before and after the calls.
        assertTrue((first >> 20) >= before && (second >> 20) <= after);
    }

    @Test
    void threadsSharingOneGeneratorGetDistinctIds() throws InterruptedException {
        IdGenerator generator = new TimestampSequenceIdGeneratorImpl();
        Set<Long> ids = ConcurrentHashMap.newKeySet();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 50000; i++) {
                    ids.add(generator.generateLong());
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Four threads each call the shared generator 50,000 times, so 200,000 calls in all. The
        // set would hold fewer entries if any id were repeated.
        assertEquals(200000, ids.size());
    }
}
