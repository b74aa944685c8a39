package playback

class ReleaseTimeoutException(message: String) : RuntimeException(message)
