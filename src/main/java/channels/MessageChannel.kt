package channels

interface MessageChannel {
    fun interface Reply {
        fun reply(message: Any?)
    }
}
