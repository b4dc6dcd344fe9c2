package com.jalnotia.callerid.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The pool for the app's short background jobs (rounding the caller's avatar): the platform's
 * AsyncTask pool.
 */
public class ThreadPool {

    private static final ThreadPool instance = new ThreadPool();

    public final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    public static ThreadPool getInstance() {
        return instance;
    }
}
