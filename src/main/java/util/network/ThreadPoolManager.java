/*
 * Lazily creates one cached thread pool per manager instance. The shared instance comes from a
 * holder class, and getExecutor is synchronized so concurrent first calls get the same pool.
 */
package util.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  线程池管理器
 *
 */
public class ThreadPoolManager {

    public static ThreadPoolManager getInstance() {
        return ExecutorHolder.getInstance();
    }


    public ThreadPoolManager() {
    }

    public static class ExecutorHolder {
        public static ThreadPoolManager instance = new ThreadPoolManager();

        public static ThreadPoolManager getInstance() {
            return instance;
        }
    }

    public ExecutorService executor = null;

    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
