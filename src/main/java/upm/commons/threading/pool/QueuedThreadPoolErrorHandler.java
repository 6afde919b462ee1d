package upm.commons.threading.pool;

/**
 * Interface invoked on exceptions 
 * during the handling of an element from the queue
 */
public interface QueuedThreadPoolErrorHandler {
    /**
     * Receives anything thrown by the listener or handleElement. The element being handled is not
     * re-queued.
     */
    void handle(Throwable t);
}
