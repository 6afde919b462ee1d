/*
 * Throttles callers to a set rate: a background thread releases blocked callers one at a time and
 * spaces the releases by interval nanoseconds per slot. wait(int) queues a WaitObject and blocks
 * on it. The thread polls the queue, marks the object processed and notifies it, then advances ts
 * by interval times slots and sleeps until ts. The setters only recompute interval, which the
 * thread reads on its next release.
 */
package upm.commons.tps;

import java.time.Instant;
import java.util.LinkedList;

public class TPSLimiter
{
    public enum LimitInterval
    {
        SECOND,
        MINUTE,
        HOUR;
    }

    private long          maxTpx;
    /**
     * Nanoseconds between releases, per slot.
     */
    private long          interval;
    private LimitInterval limitInterval = LimitInterval.SECOND;

    private final LinkedList<WaitObject> waiters = new LinkedList<>();

    /**
     * Scheduled time of the next release on the nanoTime clock. After a burst it can lag behind
     * now, and queued callers then pass without delay until it catches up.
     */
    private long ts      = System.nanoTime();
    private boolean running = false;

    public void start()
    {
        running = true;
        // Each constructor already calls start, and a Thread starts only once, so a second call
        // throws IllegalThreadStateException.
        thread.start();
    }

    public void stop()
    {
        running = false;
        synchronized (this)   { notify(); }
        synchronized (waiters)
        {
            // Wakes each queued caller with processed still false, and wakes the thread if it is
            // idle on the list.
            waiters.forEach(w -> { synchronized (w) {w.notifyAll();} });
            waiters.notify();
        }
    }

    private static class WaitObject
    {
        final int slots;

        public WaitObject(int      slots) {this.slots = slots;}

        volatile boolean processed = false;
    }

    private final Thread thread = new Thread(() ->
    {
        while(running)
        {
           try
           {
               WaitObject waitObject;

               synchronized (waiters)
               {
                   waitObject = waiters.poll();
                   if(waitObject == null)
                   {
                       waiters.wait();
                       long now = System.nanoTime();
                       // After more than a second of idle time, ts moves up to now so the idle gap
                       // does not turn into undelayed releases; a shorter gap is kept as credit.
                       if(now - ts > NANOS_IN_SEC) ts = now;
                       continue;
                   }
               }
               // This lock is free only once the caller sits in wait(), so the notify cannot be
               // lost.
               synchronized (waitObject)
               {
                   waitObject.processed = true;
                   waitObject.notify();
               }

               // At 6 per MINUTE, interval is 10 s, so a release with 2 slots puts the next one 20
               // s later.
               ts += interval * waitObject.slots;
               long now   = System.nanoTime();
               long delay = ts - now;

               if( delay > 0)
               {
                 long msec = delay / 1000000;
                 long nsec = delay % 1000000;

                 synchronized (this)
                 {
                     // Waiting on this instead of sleeping lets stop end the delay early.
                     wait(msec, (int) nsec);
                 }
               }
            }
           catch(Throwable th)
           {
               // Any error, interrupts included, is printed and the loop goes on while running is
               // true.
               th.printStackTrace();
           }
        }

    },"TPS Limiter thread.");

    private static final long NANOS_IN_SEC = 1000000000L;

    public TPSLimiter(long maxTpx, LimitInterval limitInterval)
    {
        setMaxTpx(maxTpx, limitInterval);
        start();
    }

    public TPSLimiter(long  maxTps)
    {
        this.limitInterval = LimitInterval.SECOND;
        this.maxTpx        = maxTps > 1 ? maxTps : 1;
        this.interval      = NANOS_IN_SEC / this.maxTpx;

        start();
    }

    public long          getMaxTpx()                                    {return maxTpx;                                      }

    public LimitInterval getLimitInterval()                             {return limitInterval;                               }

    public void          setMaxTpx(long maxTpx, LimitInterval limitInterval)
    {
        this.limitInterval = limitInterval;
        this.maxTpx        = maxTpx > 1 ? maxTpx : 1;

        long multiplier = 1;
        switch (limitInterval)
        {
            case HOUR:   multiplier=3600; break;
            case MINUTE: multiplier=60;   break;
        }

        // Example: 6 per MINUTE gives 1,000,000,000 * 60 / 6 = 10,000,000,000 ns; the HOUR
        // numerator, 3,600,000,000,000, fits in a long.
        this.interval =  NANOS_IN_SEC * multiplier / this.maxTpx;
    }

    public void          setMaxTps(long maxTps)                         {setMaxTpx(maxTps, LimitInterval.SECOND);            }

    public long          getIntervalNano()                              {return interval;                                    }
    public void          setIntervalNano(long intervalNano)
    {
        // Values below 1 are clamped to 1. maxTpx is then derived per hour, so 1,000,000,000 ns
        // gives 3600.
        interval  = intervalNano>=1 ? intervalNano : 1;

        // transactions per hour for the given interval
        maxTpx = 3600 * NANOS_IN_SEC / interval;
        limitInterval = LimitInterval.HOUR;
    }


    /**
     * Overloads rather than overrides Object.wait, so it is chosen only for an int argument; a
     * long argument selects Object.wait(long).
     */
    public void wait(int slots)
    {
        final WaitObject syncObject = new WaitObject(slots);

        try
        {
            synchronized (syncObject)
            {
                // The caller keeps its own object's lock while enqueuing, so the thread cannot
                // notify the object before the caller waits.
                synchronized (waiters)
                {
                    waiters.add(syncObject);
                    waiters.notify();
                }
                // stop also wakes the caller here, with processed false.
                if(!syncObject.processed) syncObject.wait();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    public static void main(String[] args) throws InterruptedException
    {
        // Demonstration: after three releases at 6 per minute the rate becomes 60 per minute, and
        // the loop runs for about five minutes.
        TPSLimiter tpsLimiter = new TPSLimiter(6, LimitInterval.MINUTE);
        long startTs = System.currentTimeMillis();
        long counter = 0;
        Instant now;

        do
        {
            tpsLimiter.wait(1);
            counter++;
            now = Instant.now();
            System.out.println("Time: " + now);
            if(counter == 3) tpsLimiter.setMaxTpx(60, LimitInterval.MINUTE);
        }
        while ((now.toEpochMilli() - startTs) <= 300*1000);
        System.out.println("Counter: " + counter);

        tpsLimiter.stop();
    }

}
