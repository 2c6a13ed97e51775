// Stand-in for the host's executors: disk work on one background thread, main-thread work on the main looper.
package com.bytedance.ttgame.tob.common.host.framework.network

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AppExecutors private constructor() {
    private val diskIO = Executors.newSingleThreadExecutor { Thread(it, "disk-io").apply { isDaemon = true } }
    private val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }

    fun diskIO(): ExecutorService = diskIO

    fun mainThread(): Executor = mainThread

    companion object {
        private val instance = AppExecutors()

        fun getInstance(): AppExecutors = instance
    }
}
