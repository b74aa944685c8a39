package app.task

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

// Runs commands on a pool; the pool is used and shut down only under the lock.
class LockedExecutor(@JvmField val pool: ExecutorService) : Executor {
    @JvmField
    val lock = Any()

    override fun execute(command: Runnable) {
        synchronized(lock) {
            pool.execute(command)
        }
    }
}
