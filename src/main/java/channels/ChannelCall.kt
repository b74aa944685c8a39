package channels

// Sends messages on one named channel, encoded with the codec, and decodes the answers.
class ChannelCall(
    @JvmField val messenger: Messenger,
    @JvmField val name: String,
    @JvmField val codec: Codec,
    @JvmField val taskQueue: Any?
) {
    fun send(message: Any?, reply: MessageChannel.Reply?) {
        messenger.send(name, codec.encode(message)) { answer -> reply?.reply(codec.decode(answer)) }
    }
}
