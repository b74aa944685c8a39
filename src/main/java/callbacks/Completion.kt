package callbacks

import android.graphics.Bitmap
import capture.CaptureRequest

// Delivers one finished result, selected by kind, to target with argument.
class Completion(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            6 -> (target as CaptureRequest).captureProcessor.finish { it.onCaptured(argument as Bitmap) }
        }
    }
}
