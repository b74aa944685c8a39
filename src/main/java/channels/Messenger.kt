package channels

// Carries encoded messages to the other side under a channel name; the host supplies it.
fun interface Messenger {
    fun send(channel: String, message: ByteArray?, callback: (ByteArray?) -> Unit)
}
