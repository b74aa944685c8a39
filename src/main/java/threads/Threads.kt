package threads

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class Threads {
    companion object {
        // Runs commands on the main thread.
        @JvmStatic
        fun main(): Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
    }
}
