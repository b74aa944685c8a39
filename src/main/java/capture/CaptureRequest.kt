package capture

import android.graphics.Bitmap
import android.net.Uri
import android.view.Surface
import app.task.TaskException
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

// One picture to take: its target (a surface, a file, or neither to keep it in memory), its status
// and the processor that reports to the caller's callback.
class CaptureRequest(@JvmField val surface: Surface?, @JvmField val file: File?, callback: Callback) {
    @JvmField
    val status = Status()

    @JvmField
    val captureProcessor = Processor(callback)

    // Counts the request's outputs that are written. The request is complete once every
    // configured output is.
    class Status {
        private val written = AtomicInteger()

        @Volatile
        private var outputs = 1

        fun markWritten(outputs: Int) {
            this.outputs = outputs
            written.incrementAndGet()
        }

        fun isComplete() = written.get() >= outputs
    }

    class Processor(@JvmField val callback: Callback) {
        @JvmField
        var completed = false

        // Done once the image is captured.
        @JvmField
        val capture = Capture()

        fun markDone() {
            completed = true
        }

        // Hands the callback its final result, once.
        fun finish(deliver: (Callback) -> Unit) {
            if (!completed) {
                markDone()
                deliver(callback)
            }
        }
    }

    class Capture {
        @JvmField
        val future = CompletableFuture<Any?>()
    }

    interface Callback {
        fun executor(): Executor

        fun onCaptured(image: Bitmap)

        fun onSaved(output: Uri?)

        fun onError(error: TaskException)
    }
}
