package playback

// A player error of a type (2: unexpected) with an error code (1003: timeout).
class PlaybackError(@JvmField val type: Int, cause: Throwable, @JvmField val errorCode: Int) :
    Exception(cause.message, cause)
