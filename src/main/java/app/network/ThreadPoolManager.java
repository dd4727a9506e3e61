/*
 * Provides one shared, lazily created cached thread pool, plus a factory for separate
 * single-thread scheduled executors. Callers reach it through the holder-backed getInstance.
 */
package app.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * ThreadPoolManager - 线程池管理。
 *
 * 用法：
 * ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
 *     public void run() { ... }
 * });
 */
public class ThreadPoolManager {

    /**
     * Created on first getCachedPool call and kept for the life of the instance.
     */
    public ExecutorService cachedPool = null;

    // ═══════════════════════════════════════════════════
    // 单例
    // ═══════════════════════════════════════════════════

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public ThreadPoolManager() {
    }

    // ═══════════════════════════════════════════════════
    // API
    // ═══════════════════════════════════════════════════

    /** 创建定时任务线程池（单线程） */
    public ScheduledExecutorService newScheduledExecutor() {
        // Each call returns a new executor, which the caller owns and must shut down when done.
        return Executors.newSingleThreadScheduledExecutor();
    }

    /** 获取共享缓存线程池 */
    public synchronized ExecutorService getCachedPool() {
        // The synchronized check guarantees a single pool even if several threads ask first at the
        // same time.
        if (cachedPool == null) {
            // A cached pool spawns threads on demand and reuses idle ones, so the number of
            // threads is unbounded under load.
            cachedPool = Executors.newCachedThreadPool();
        }
        return cachedPool;
    }

    // ═══════════════════════════════════════════════════
    // 单例持有者
    // ═══════════════════════════════════════════════════

    public static class InstanceHolder {
        /**
         * Created eagerly when the holder class loads. The field is public and non-final, so it
         * can be replaced.
         */
        public static ThreadPoolManager instance = new ThreadPoolManager();

        public static ThreadPoolManager getInstance() {
            return instance;
        }
    }
}
