/*
 * Exercises TPSLimiter by timing blocking wait(1) calls on the nanosecond clock. It checks that
 * the pacing can be changed on a live limiter and that stop() frees a thread blocked in wait.
 */
package upm.commons.tps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TPSLimiterTest {

    /**
     * Times the given number of single-permit waits and turns elapsed nanoseconds into whole
     * milliseconds by integer division.
     */
    private static long millisOfWaits(TPSLimiter limiter, int waits) {
        long start = System.nanoTime();
        for (int i = 0; i < waits; i++) {
            limiter.wait(1);
        }
        return (System.nanoTime() - start) / 1_000_000;
    }

    @Test
    void waitsArePacedAndPaceCanChange() {
        TPSLimiter limiter = new TPSLimiter(1_000_000);
        // 600 per minute is 10 per second, one wait every 100 ms, so three paced waits need at
        // least 200 ms.
        limiter.setMaxTpx(600, TPSLimiter.LimitInterval.MINUTE);
        limiter.wait(1);
        long paced = millisOfWaits(limiter, 3);
        assertTrue(paced >= 200, "3 waits at 10 per second took " + paced + " ms");
        limiter.setIntervalNano(300_000_000L);
        long slower = millisOfWaits(limiter, 3);
        assertTrue(slower >= 550, "3 waits at 300 ms each took " + slower + " ms");
        limiter.stop();
    }

    @Test
    void stopReleasesWaitingCaller() throws InterruptedException {
        // At one permit per hour, the second wait blocks, so the thread is still alive after 300
        // ms until stop() releases it.
        TPSLimiter limiter = new TPSLimiter(1, TPSLimiter.LimitInterval.HOUR);
        limiter.wait(1);
        Thread caller = new Thread(() -> limiter.wait(1));
        caller.start();
        caller.join(300);
        assertTrue(caller.isAlive());
        limiter.stop();
        caller.join(5000);
        assertFalse(caller.isAlive());
    }
}
