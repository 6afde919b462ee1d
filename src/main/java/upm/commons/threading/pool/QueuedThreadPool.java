/*
 * Runs a set number of worker threads that take elements from one shared FIFO list and pass each
 * to a QueuedThreadPoolHandler. The list doubles as the lock and the wait/notify monitor: push
 * adds an element and wakes one worker, workers wait on the list when it is empty, and stop clears
 * the running flag and wakes them all so they exit. Elements the handler rejects go back to the
 * head for retry, thrown errors go to the optional error handler, and the optional empty listener
 * fires when a worker sees no work. Construct the pool, then call start; elements pushed before
 * start are only queued.
 */
package upm.commons.threading.pool;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Implementation of a fixed threads pool
 */
public class QueuedThreadPool<T> {

    private static final int DEFAULT_NUMBER_OF_THREADS = 5;
    /**
     * Zero makes idle workers wait until notified rather than waking periodically.
     */
    private static final long DEFAULT_POLL_TIMEOUT = 0;

    /**
     * queue and queueAsList are the same LinkedList: the Queue methods serve offer and poll, the
     * List view allows inserting at the head, and the object itself is the monitor.
     */
    private final Queue<T> queue;
    private final LinkedList<T> queueAsList;
    private int numberOfThreads;
    /**
     * Checked by every worker at the top of each pass; start sets it and stop clears it.
     */
    private boolean running = false;
    /**
     * One Runnable shared by all worker threads, built in the constructor so it can capture the
     * handler, listener, error handler and timeout.
     */
    private final Runnable threadHandler;
    private String poolName = this.getClass().getName();

    /**
     * Starts numberOfThreads threads named from poolName, for example "orders - 0" to "orders - 4"
     * for five, and keeps no references to them.
     */
    private void initThreads() {
        for (int i=0; i<numberOfThreads; i++) {
            Thread th = new Thread(
                threadHandler,
                String.format("%s - %d", poolName, i)
            );
            th.start();
        }
    }

    /**
     * Every overload delegates, directly or through others, to the six-argument constructor,
     * filling gaps with five threads, a zero poll timeout, no listener, no error handler and the
     * class name.
     */
    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler) {
        this(handler, DEFAULT_NUMBER_OF_THREADS);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, int numberOfThreads) {
        this(handler, numberOfThreads, DEFAULT_POLL_TIMEOUT);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, long pollTimeout) {
        this(handler, DEFAULT_NUMBER_OF_THREADS, pollTimeout);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, String poolName) {
        this(handler, DEFAULT_NUMBER_OF_THREADS, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, int numberOfThreads, long pollTimeout) {
        this(handler, null, null, numberOfThreads, pollTimeout);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, int numberOfThreads, String poolName) {
        this(handler, numberOfThreads, DEFAULT_POLL_TIMEOUT, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, long pollTimeout, String poolName) {
        this(handler, DEFAULT_NUMBER_OF_THREADS, pollTimeout, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, int numberOfThreads, long pollTimeout, String poolName) {
        this(handler, null, null, numberOfThreads, pollTimeout, poolName);
    }
    
    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener) {
        this(handler, listener, DEFAULT_NUMBER_OF_THREADS);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, int numberOfThreads) {
        this(handler, listener, numberOfThreads, DEFAULT_POLL_TIMEOUT);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, long pollTimeout) {
        this(handler, listener, DEFAULT_NUMBER_OF_THREADS, pollTimeout);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, String poolName) {
        this(handler, listener, DEFAULT_NUMBER_OF_THREADS, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, int numberOfThreads, long pollTimeout) {
        this(handler, listener, numberOfThreads, pollTimeout, null);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, int numberOfThreads, String poolName) {
        this(handler, listener, numberOfThreads, DEFAULT_POLL_TIMEOUT, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, long pollTimeout, String poolName) {
        this(handler, listener, DEFAULT_NUMBER_OF_THREADS, pollTimeout, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, int numberOfThreads, long pollTimeout, String poolName) {
        this(handler, listener, null, numberOfThreads, pollTimeout, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolErrorHandler errorHndlr) {
        this(handler, null, errorHndlr, DEFAULT_NUMBER_OF_THREADS);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads) {
        this(handler, null, errorHndlr, numberOfThreads, DEFAULT_POLL_TIMEOUT);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolErrorHandler errorHndlr, long pollTimeout) {
        this(handler, null, errorHndlr, DEFAULT_NUMBER_OF_THREADS, pollTimeout);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolErrorHandler errorHndlr, String poolName) {
        this(handler, null, errorHndlr, DEFAULT_NUMBER_OF_THREADS, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, long pollTimeout) {
        this(handler, null, errorHndlr, numberOfThreads, pollTimeout, null);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, String poolName) {
        this(handler, null, errorHndlr, numberOfThreads, DEFAULT_POLL_TIMEOUT, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolErrorHandler errorHndlr, long pollTimeout, String poolName) {
        this(handler, null, errorHndlr, DEFAULT_NUMBER_OF_THREADS, pollTimeout, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, long pollTimeout, String poolName) {
        this(handler, null, errorHndlr, numberOfThreads, pollTimeout, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, QueuedThreadPoolErrorHandler errorHndlr) {
        this(handler, listener, errorHndlr, DEFAULT_NUMBER_OF_THREADS);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads) {
        this(handler, listener, errorHndlr, numberOfThreads, DEFAULT_POLL_TIMEOUT);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, QueuedThreadPoolErrorHandler errorHndlr, long pollTimeout) {
        this(handler, listener, errorHndlr, DEFAULT_NUMBER_OF_THREADS, pollTimeout);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, QueuedThreadPoolErrorHandler errorHndlr, String poolName) {
        this(handler, listener, errorHndlr, DEFAULT_NUMBER_OF_THREADS, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, long pollTimeout) {
        this(handler, listener, errorHndlr, numberOfThreads, pollTimeout, null);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, String poolName) {
        this(handler, listener, errorHndlr, numberOfThreads, DEFAULT_POLL_TIMEOUT, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, QueuedThreadPoolErrorHandler errorHndlr, long pollTimeout, String poolName) {
        this(handler, listener, errorHndlr, DEFAULT_NUMBER_OF_THREADS, pollTimeout, poolName);
    }

    public QueuedThreadPool(QueuedThreadPoolHandler<T> handler, QueuedThreadPoolEmptyListener listener, QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, long pollTimeout, String poolName) {
        // Only stores settings and builds the worker body; no thread runs until start.
        this.numberOfThreads = numberOfThreads;
        // keep the class name as default when no pool name is given
        if (poolName != null) {
            this.poolName = poolName;
        }
        this.queueAsList = new LinkedList<>();
        this.queue = this.queueAsList;
        threadHandler = () -> {
            try {
                while (this.running) {
                    // Runs on every pass that sees an empty queue, outside the lock; with
                    // pollTimeout 1000 an idle worker calls it about once a second.
                    if (listener != null && queue.isEmpty()) {
                        listener.queueEmpty();
                    }
                    T element;
                    synchronized (queue) {
                        // A single wait, not a loop, so a wakeup with nothing queued (a timeout,
                        // wakeup, stop, or another worker having taken the element) polls null and
                        // the pass handles nothing.
                        if (queue.isEmpty()) {
                            if (pollTimeout == 0) {
                                queue.wait();
                            } else {
                                queue.wait(pollTimeout);
                            }
                        }
                        element = queue.poll();
                    }
                    // The handler runs outside the lock so other workers can take and handle
                    // elements meanwhile.
                    try {
                        if (element != null) {
                            // a failed element goes back to the head of the queue
                            if (!handler.handleElement(element)) {
                                synchronized (queue) {
                                    // Inserted at the head so it is retried before newer elements;
                                    // a handler that keeps returning false makes its element retry
                                    // on every pass without delay.
                                    queueAsList.add(0, element);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // The element of a throwing handler is not re-queued; without an error
                        // handler the Throwable is dropped and the worker carries on.
                        if (errorHndlr != null) {
                            errorHndlr.handle(t);
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // An interrupt during wait leaves the loop as a RuntimeException, ending that
                // worker thread.
                throw new RuntimeException(ex);
            }
        };
    }

    /**
     * running is set before the threads start so each enters its loop; calling start again adds
     * another set of threads alongside any already running.
     */
    public void start() {
        this.running = true;
        this.initThreads();
    }

    /**
     * Replaces the configured thread count for this start and any later ones.
     */
    public void start(int threads) {
        this.numberOfThreads = threads;
        this.running = true;
        this.initThreads();
    }

    /**
     * Waiting workers are woken to see running false and exit; a worker inside the handler
     * finishes its element first. Queued elements stay in the list unprocessed.
     */
    public void stop() {
        this.running = false;
        this.wakeupAll();
    }

    /**
     * offer on a LinkedList always succeeds, so this returns true; notify wakes one waiting
     * worker. A null element is accepted, but the null that poll returns then looks like an empty
     * queue, so it is removed unhandled.
     */
    public boolean push(T element) {
        boolean ret;
        synchronized (queue) {
            ret = queue.offer(element);
            queue.notify();
        }
        return ret;
    }
    
    /**
     * Wakes one waiting worker without adding work; it polls null and, on its next pass, calls the
     * empty listener if one is set.
     */
    public void wakeup() {
        synchronized (queue) {
            queue.notify();
        }
    }
    
    /**
     * Wakes every waiting worker; stop relies on this so they can see running cleared.
     */
    public void wakeupAll() {
        synchronized (queue) {
            queue.notifyAll();
        }
    }
    
}
