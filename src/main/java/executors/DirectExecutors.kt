package executors

import java.util.concurrent.Executor

object DirectExecutors {
    // Runs each command at once on the calling thread.
    @JvmStatic
    fun directExecutor(): Executor = Executor { it.run() }
}
