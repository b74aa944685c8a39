package results

import app.webview.ChannelError

// Failed results of channel calls.
object Failures {
    @JvmStatic
    fun of(error: Throwable): Result<Unit> = Result.failure(error)

    @JvmStatic
    fun create(code: String, message: String, details: Any?): Result<Unit> = of(ChannelError(code, message, details))
}
