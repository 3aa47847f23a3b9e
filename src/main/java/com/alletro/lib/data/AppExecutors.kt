package com.alletro.lib.data

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.Executors

// Number of threads in the thread pool used for network tasks.
const val THREAD_COUNT = 3

/**
 * Global executor pools for the whole application, grouped by tasks
 *
 *  - [diskIO] - a single thread Executor instance, used just to move tasks off
 *  the main thread
 *  - [networkIO] - fixed number of threads
 *  - [mainThread] - execute the [Runnable] in the
 *  [Looper.getMainLooper] thread
 */
open class AppExecutors(
    val diskIO: Executor = DiskIOThreadExecutor(),
    val networkIO: Executor = Executors.newFixedThreadPool(THREAD_COUNT),
    val mainThread: Executor = MainThreadExecutor()
) {

    /**
     * [Executor] that executes tasks on the main thread
     */
    class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // The command is queued on the main looper and runs later, even when execute is called
            // from the main thread.
            mainThreadHandler.post(command)
        }
    }

}
