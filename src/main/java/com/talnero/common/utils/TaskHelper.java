package com.talnero.common.utils;

import android.os.AsyncTask;

public class TaskHelper {
    /**
     * Runs the task on the shared thread pool, so tasks do not wait for one another.
     */
    public static void exec(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
