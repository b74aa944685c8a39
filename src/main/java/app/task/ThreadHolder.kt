package app.task

import android.os.HandlerThread
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

// The scheduler, thread and executor of a camera worker.
class ThreadHolder(
    @JvmField val scheduler: ScheduledExecutorService?,
    @JvmField val thread: HandlerThread?,
    @JvmField val executor: Executor?
)
