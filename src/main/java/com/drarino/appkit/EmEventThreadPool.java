package com.drarino.appkit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A class to provide managed thread pooling for {@link EmEvent}.
 */
class EmEventThreadPool {

    /*
     * The pool running event threads, created on first use.
     */
    private ExecutorService _eventThreadPool;

    /**
     * Execute a thread within the event thread pool.
     * @param thread The thread to execute.
     */
    void execute(Thread thread) {
        // The pool is created on first use without a lock, so concurrent first calls could create
        // more than one pool.
        if (_eventThreadPool == null) {
            // At most 5 events are processed at once; the rest wait in the pool's queue.
            _eventThreadPool = Executors.newFixedThreadPool(5);
        }
        _eventThreadPool.execute(thread);
    }

    /**
     * Shutdown the thread pool.  Null out the pool to free up resources.
     */
    void shutdownPool() {
        if (_eventThreadPool != null) {
            // shutdownNow interrupts running tasks and discards queued ones. The next execute call
            // creates a new pool.
            _eventThreadPool.shutdownNow();
            _eventThreadPool = null;
        }
    }
}
