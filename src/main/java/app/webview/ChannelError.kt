package app.webview

// An error answer from the other side of a channel.
class ChannelError(@JvmField val code: String, message: String, @JvmField val details: Any?) : Throwable(message)
