package app.threads;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, now or after a delay, and hands background work to ThreadPools.
 */
public class BackgroundExecutor {

    /**
     * Bound to the main looper, so every task given to this handler runs on the main thread,
     * whichever thread posts it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private BackgroundExecutor() {
    }

    /**
     * Queues the task on the main thread; it runs after the current main-thread work.
     */
    public static void post(Runnable task) {
        handler.post(task);
    }

    /**
     * Runs the task on the main thread after the given delay in milliseconds.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Removes a task queued by post or postDelayed that has not run yet.
     */
    public static void cancel(Runnable task) {
        // Removes every pending post of this same Runnable instance; a task already running is not
        // stopped.
        handler.removeCallbacks(task);
    }

    /**
     * Runs the task on the worker thread of ThreadPools.
     */
    public static void executeBackground(Runnable task) {
        ThreadPools.getExecutor().execute(task);
    }

}
