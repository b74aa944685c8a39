package app.task

import android.net.Uri
import capture.CaptureRequest
import playback.WakeLockHolder
import playback.WifiLockHolder
import java.util.concurrent.atomic.AtomicBoolean

// Delivers one result, selected by kind, to target with argument.
class ResultTask(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            3 -> (target as CaptureRequest).captureProcessor.finish { it.onSaved(argument as Uri?) }

            4 -> (target as CaptureRequest.Callback).onError(argument as TaskException)

            10 -> (target as WakeLockHolder.Manager).update((argument as AtomicBoolean).get())

            11 -> (target as WifiLockHolder.Manager).update((argument as AtomicBoolean).get())
        }
    }
}
