package com.alletro.lib.data

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * [Executor] that executes tasks on another thread
 */
class DiskIOThreadExecutor : Executor {
    /**
     * One thread, so disk tasks run one at a time in submission order.
     */
    private val diskIO = Executors.newSingleThreadExecutor()

    override fun execute(command: Runnable) {
        diskIO.execute(command)
    }
}
