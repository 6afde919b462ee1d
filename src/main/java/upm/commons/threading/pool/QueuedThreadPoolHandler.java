package upm.commons.threading.pool;

/**
 * Interface that should implement
 * the handling of a single element from the queue
 */
public interface QueuedThreadPoolHandler<T> {

    /**
     * Implements the element handling
     * 
     * @param element  the T element that has been taken out from the queue
     * @return         true if successful, false otherwise. When false,
     *                 the element will be pushed back into the queue.
     */
    boolean handleElement(T element);

}
