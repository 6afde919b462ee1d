/*
 * Spreads work over a fixed set of inner QueuedThreadPool instances, one per requested thread,
 * each built with 1 in the position this class's own constructors use for the thread count. Every
 * convenience constructor fills in defaults and delegates, directly or through a chain, to the
 * full constructor. The full constructor gives all inner pools the same handler, empty listener
 * and error handler. push picks an inner pool from the rank modulo the pool count, so elements
 * with equal rank always reach the same inner pool. start, stop, wakeup and wakeupAll forward to
 * each inner pool in array order, and the array built by the constructor is the only state they
 * share.
 */
package upm.commons.threading.pool.multi;

import upm.commons.threading.pool.QueuedThreadPool;
import upm.commons.threading.pool.QueuedThreadPoolEmptyListener;
import upm.commons.threading.pool.QueuedThreadPoolErrorHandler;
import upm.commons.threading.pool.QueuedThreadPoolHandler;

/**
 * T is the element type accepted by push and handed to the shared handler.
 */
public class MultiQueuedThreadPool<T>
{
    /**
     * Used by constructors that take no count; it becomes the number of inner pools, so push
     * spreads ranks over 5 pools.
     */
    private static final int DEFAULT_NUMBER_OF_THREADS = 5;
    /**
     * Given to every inner pool when the caller supplies no timeout; what 0 means is decided by
     * QueuedThreadPool.
     */
    private static final long DEFAULT_POLL_TIMEOUT      = 0;

    /**
     * Kept as the divisor for push; it equals threadPools.length once the constructor finishes.
     */
    private             int                        numberOfThreads;
    /**
     * Slot i holds the pool named poolName + " - " + i, which receives every element whose rank
     * maps to i.
     */
    private             QueuedThreadPool<T>[]      threadPools;

    /**
     * Chains through the (handler, int) and (handler, int, long) overloads and ends in the full
     * constructor with 5 pools, timeout 0, no listener, no error handler and a null name.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler                                        ) {this( handler                                                                                         ,                            DEFAULT_NUMBER_OF_THREADS                                                                              );}
    /**
     * Continues to the (handler, int, long) overload with the default timeout.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, int             numberOfThreads       ) {this( handler                                                                                         ,                              numberOfThreads                                                    , DEFAULT_POLL_TIMEOUT                                            );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,      long   pollTimeout               ) {this( handler                                                                                         ,                            DEFAULT_NUMBER_OF_THREADS                                                                       , pollTimeout);}

    /**
     * Goes through (handler, int, String) and then (handler, int, long, String) before reaching
     * the full constructor.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                  String poolName       ) {this( handler                                                                                         ,                            DEFAULT_NUMBER_OF_THREADS                                                     ,                                                                        poolName);}
    /**
     * The two nulls followed by an int and a long match only the (handler, listener, errorHndlr,
     * int, long) overload, which then adds a null pool name.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,      int numberOfThreads,     long   pollTimeout                                                            ) {this( handler, null                            , null                                                   ,                              numberOfThreads                                                                                      , pollTimeout                                                     );}

    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, int             numberOfThreads,                  String poolName       ) {this( handler                                                                                         ,                              numberOfThreads                                                                                      , DEFAULT_POLL_TIMEOUT                                            , poolName);}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,      long   pollTimeout     ,                  String poolName       ) {this( handler                                                                                         ,                             DEFAULT_NUMBER_OF_THREADS                                                     , pollTimeout                                                     , poolName);}
    /**
     * Passes null for both listener and error handler straight to the full constructor.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, int             numberOfThreads, long   pollTimeout     ,                  String poolName       ) {this( handler, null                            , null                                                   ,                              numberOfThreads                                                                                      , pollTimeout                                                     , poolName);}

    /**
     * Delegates to the (handler, listener, int) overload, whose chain ends in the full constructor
     * with a null error handler and a null name.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, QueuedThreadPoolEmptyListener listener                                        ) {this( handler, listener                                                                               , DEFAULT_NUMBER_OF_THREADS                                                                              );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, QueuedThreadPoolEmptyListener listener, int             numberOfThreads       ) {this( handler, listener                                                                               ,                          numberOfThreads                                                    , DEFAULT_POLL_TIMEOUT                                           );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, QueuedThreadPoolEmptyListener listener,      long   pollTimeout               ) {this( handler, listener                                                                               , DEFAULT_NUMBER_OF_THREADS                                                                     , pollTimeout);}
    /**
     * Reaches the full constructor through (handler, listener, int, String) and (handler,
     * listener, int, long, String).
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, QueuedThreadPoolEmptyListener listener,                  String poolName       ) {this( handler, listener                                                                               , DEFAULT_NUMBER_OF_THREADS                                                   ,                                                                        poolName);}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, QueuedThreadPoolEmptyListener listener,      long   pollTimeout     ,                  String poolName       ) {this( handler, listener                                                                               , DEFAULT_NUMBER_OF_THREADS                                                   , pollTimeout                                                     , poolName);}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, QueuedThreadPoolEmptyListener listener, int             numberOfThreads                                 ,                  String poolName       ) {this( handler, listener                                                                               ,                            numberOfThreads                                                    , DEFAULT_POLL_TIMEOUT                                           , poolName                   );}
    /**
     * The null name selects the (handler, listener, int, long, String) overload, which inserts the
     * null error handler.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, QueuedThreadPoolEmptyListener listener,      int numberOfThreads,     long   pollTimeout                                                    ) {this( handler, listener                                                                               ,                            numberOfThreads                                                    , pollTimeout                                                    , null                       );}
    /**
     * Each listener-only overload ends here; the error handler slot is filled with null.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler, QueuedThreadPoolEmptyListener listener,      int numberOfThreads,     long   pollTimeout     ,                  String poolName       ) {this( handler, listener                       , null                                                   ,                            numberOfThreads                                                    , pollTimeout                                                    , poolName);}

    /**
     * The null in the listener slot steers the call to the (handler, listener, errorHndlr, int)
     * overload, which chains on through the five-argument one.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                                   QueuedThreadPoolErrorHandler errorHndlr             ) {this( handler, null                            , errorHndlr                                             , DEFAULT_NUMBER_OF_THREADS                                                                              );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                                   QueuedThreadPoolErrorHandler errorHndlr, int             numberOfThreads       ) {this( handler, null                            , errorHndlr                                             ,                            numberOfThreads                                                    , DEFAULT_POLL_TIMEOUT                                           );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                                   QueuedThreadPoolErrorHandler errorHndlr,      long   pollTimeout               ) {this( handler, null                            , errorHndlr                                             , DEFAULT_NUMBER_OF_THREADS                                                                     , pollTimeout);}
    /**
     * Resolves to the (handler, listener, errorHndlr, int, String) overload, because an int count
     * matches int more specifically than the long-timeout variant.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                                   QueuedThreadPoolErrorHandler errorHndlr,                  String poolName       ) {this( handler, null                            , errorHndlr                                             , DEFAULT_NUMBER_OF_THREADS                                                   ,                                                                        poolName);}
    /**
     * Passes a null name explicitly, so the call goes straight to the full constructor.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                                   QueuedThreadPoolErrorHandler errorHndlr, int             numberOfThreads , long   pollTimeout                                                    ) {this( handler, null                            , errorHndlr                                             ,                            numberOfThreads                                                    , pollTimeout                                                    , null                       );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                                   QueuedThreadPoolErrorHandler errorHndlr, int             numberOfThreads  ,               String poolName       ) {this( handler, null                            , errorHndlr                                             ,                            numberOfThreads                                                    , DEFAULT_POLL_TIMEOUT                                           , poolName                   );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                                   QueuedThreadPoolErrorHandler errorHndlr,      long   pollTimeout     , String poolName                                               ) {this( handler, null                            , errorHndlr                                             , DEFAULT_NUMBER_OF_THREADS                                                   , pollTimeout                                                     , poolName);}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,                                   QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, long pollTimeout, String poolName                       ) {this( handler, null                            , errorHndlr                                             ,      numberOfThreads                                                    , pollTimeout                                                    , poolName);}

    /**
     * Chains through the (handler, listener, errorHndlr, int) and (handler, listener, errorHndlr,
     * int, long) overloads.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,              QueuedThreadPoolEmptyListener listener   , QueuedThreadPoolErrorHandler errorHndlr                                             ) {this( handler, listener                       , errorHndlr                                             , DEFAULT_NUMBER_OF_THREADS                                                                              );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,              QueuedThreadPoolEmptyListener listener   , QueuedThreadPoolErrorHandler errorHndlr, int             numberOfThreads       ) {this( handler, listener                       , errorHndlr                                             ,                            numberOfThreads                                                    , DEFAULT_POLL_TIMEOUT                                           );}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,              QueuedThreadPoolEmptyListener listener   , QueuedThreadPoolErrorHandler errorHndlr,      long   pollTimeout               ) {this( handler, listener                       , errorHndlr                                             , DEFAULT_NUMBER_OF_THREADS                                                                     , pollTimeout);}
    /**
     * Fills in the default count and then goes through the int-and-String overload.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,              QueuedThreadPoolEmptyListener listener   , QueuedThreadPoolErrorHandler errorHndlr,                  String poolName       ) {this( handler, listener                       , errorHndlr                                             , DEFAULT_NUMBER_OF_THREADS                                                   ,                                                                        poolName);}
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,              QueuedThreadPoolEmptyListener listener   , QueuedThreadPoolErrorHandler errorHndlr,      long   pollTimeout     ,                  String poolName       ) {this( handler, listener                       , errorHndlr                                             , DEFAULT_NUMBER_OF_THREADS                                                   , pollTimeout                                                     , poolName);}

    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,              QueuedThreadPoolEmptyListener listener   , QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads       ,                  String poolName       ) {this( handler, listener                       , errorHndlr                                             ,                            numberOfThreads                                                    , DEFAULT_POLL_TIMEOUT                                           , poolName                   );}
    /**
     * Every chain that ends without a name passes through here, giving the full constructor a null
     * poolName.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,              QueuedThreadPoolEmptyListener listener   , QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, long   pollTimeout               ) {this( handler, listener                       , errorHndlr                                             ,                            numberOfThreads                                                    , pollTimeout                                                    , null                       );}

    /**
     * Every other constructor ends here. A negative count makes the array allocation throw
     * NegativeArraySizeException. A count of 0 builds no pools and makes every later push divide
     * by zero.
     */
    public  MultiQueuedThreadPool(      QueuedThreadPoolHandler <       T>   handler,              QueuedThreadPoolEmptyListener listener   , QueuedThreadPoolErrorHandler errorHndlr, int numberOfThreads, long pollTimeout              , String poolName                       ) 
    {
        this.numberOfThreads  = numberOfThreads;
        // Java cannot create an array of a parameterized type, so a raw QueuedThreadPool array is
        // allocated and assigned unchecked.
        this.threadPools      = new QueuedThreadPool[numberOfThreads];

        for (int i=0; i<numberOfThreads; i++)
        {
            // When no name was given, string concatenation turns the null name into "null - 0",
            // "null - 1" and so on. The same handler, listener and error handler objects are
            // shared by all inner pools.
            threadPools[i] = new QueuedThreadPool<T>(handler, listener, errorHndlr, 1, pollTimeout, poolName + " - " + i);
        }
    }

    public void start()
    {
        // Starts pools in index order; if one start throws, the pools after it stay unstarted.
        for (QueuedThreadPool<T> pool : threadPools)
          pool.start();
    }

    public void stop()
    {
        // Stops pools in index order, with the same effect as start when one of them throws.
        for (QueuedThreadPool<T> pool : threadPools)
          pool.stop();
    }

    /**
     * Returns whatever the chosen inner pool's push returns.
     */
    public boolean push(long rank, T element)
    {
        // The % operator keeps the sign of rank, so abs folds negative results back into range:
        // with 5 pools, rank 12 gives 2, and rank -7 gives -2 and then 2. The remainder's
        // magnitude is below numberOfThreads, so the int cast never truncates, and ranks r and -r
        // share a pool.
        int queue_number = (int) Math.abs(rank % numberOfThreads);
        return threadPools[queue_number].push(element);
    }

    public void wakeup()
    {
         // Forwards wakeup to each inner pool in index order.
         for (QueuedThreadPool<T> pool : threadPools)
             pool.wakeup();
    }

    public void wakeupAll()
    {
        // Forwards wakeupAll to each inner pool in index order.
        for (QueuedThreadPool<T> pool : threadPools)
            pool.wakeupAll();
    }
}
