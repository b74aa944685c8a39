package channels

interface Codec {
    fun encode(message: Any?): ByteArray?

    fun decode(message: ByteArray?): Any?
}
