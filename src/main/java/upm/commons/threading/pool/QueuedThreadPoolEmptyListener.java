package upm.commons.threading.pool;

/**
 * Interface invoked by the consumer threads when
 * they find the queue empty
 */
public interface QueuedThreadPoolEmptyListener {
    /**
     * Called outside the queue lock, and possibly many times while the queue stays empty.
     */
    void queueEmpty();
}
