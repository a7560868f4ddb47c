/*
 * Builds the app's three executors once, behind a lazily created singleton, and hands them out
 * through accessors so every caller shares the same threads. The network pool runs a fixed number
 * of threads and queues extra tasks. Disk work runs on one thread in posting order. Main-thread
 * work is posted to a handler on the main looper.
 */
package com.alrinor.komeriapl;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executors: a small pool for network calls, one thread for database writes (so they run in
 * the order they were posted) and the main thread.
 */
public class AppExecutors {
    /**
     * Up to three network tasks run at once; a fourth waits in the pool's queue until one of the
     * threads is free.
     */
    private static final int NETWORK_THREAD_COUNT = 3;

    private static AppExecutors sInstance;

    private final Executor mNetworkIO;
    private final Executor mDiskIO;
    private final Executor mMainThread;

    private AppExecutors() {
        mNetworkIO = Executors.newFixedThreadPool(NETWORK_THREAD_COUNT);
        mDiskIO = Executors.newSingleThreadExecutor();
        mMainThread = new MainThreadExecutor();
    }

    public static AppExecutors getInstance() {
        if (sInstance == null) {
            synchronized (AppExecutors.class) {
                if (sInstance == null) {
                    sInstance = new AppExecutors();
                }
            }
        }

        return sInstance;
    }

    public Executor networkIO() {
        return mNetworkIO;
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            mMainThreadHandler.post(command);
        }
    }
}
