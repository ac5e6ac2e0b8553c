/*
 * Keeps one process-wide instance holding two single-thread executors, each with an unbounded
 * queue. getExecutor exposes only the primary one, so tasks submitted through it run one at a time
 * in submission order.
 */
package app.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private final ThreadPoolExecutor primaryPool;
    private final ThreadPoolExecutor secondaryPool;

    private static final ThreadPools instance = new ThreadPools();

    private ThreadPools() {
        primaryPool = createPool(1, 500);
        secondaryPool = createPool(1, 250);
    }

    private static ThreadPoolExecutor createPool(int min, int seconds) {
        var result = new ThreadPoolExecutor(min, min, seconds, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Lets the lone core thread exit after the idle time, for example 500 seconds for the
        // primary pool; a new thread starts when the next task arrives.
        result.allowCoreThreadTimeOut(true);
        return result;
    }

    public static ExecutorService getExecutor() {
        return instance.primaryPool;
    }

}
