package capture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.task.TaskException
import java.io.IOException

// Turns captured image data into the result a request asks for.
open class CameraController(@JvmField val config: Config) {
    class Config(@JvmField val outputs: List<*>)

    class Request(private val request: CaptureRequest, @JvmField val data: ByteArray) {
        fun request() = request
    }

    // The in-memory image.
    open fun process(request: Request): Bitmap =
        BitmapFactory.decodeByteArray(request.data, 0, request.data.size)
            ?: throw TaskException(0, "Failed to decode image.", null)

    // Writes the image to the request's file, or draws it on its surface, and counts that output
    // as written.
    open fun result(request: Request): Uri? {
        val target = request.request()
        val file = target.file
        if (file == null) {
            val surface = target.surface!!
            val canvas = surface.lockCanvas(null)
            canvas.drawBitmap(process(request), 0f, 0f, null)
            surface.unlockCanvasAndPost(canvas)
            target.status.markWritten(config.outputs.size)
            return null
        }
        try {
            file.writeBytes(request.data)
        } catch (e: IOException) {
            throw TaskException(1, "Failed to write to file.", e)
        }
        target.status.markWritten(config.outputs.size)
        return Uri.fromFile(file)
    }
}
