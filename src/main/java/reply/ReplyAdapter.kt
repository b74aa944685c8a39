package reply

import app.webview.ChannelError
import channels.MessageChannel
import results.Failures
import webview.ReplyHandler

// Turns a channel's decoded answer into a result for the handler: a list of more than one element
// is an error (code, message, details), any other list a success, anything else a lost connection.
class ReplyAdapter(@JvmField val callback: ReplyHandler, @JvmField val kind: Int) : MessageChannel.Reply {
    override fun reply(message: Any?) {
        callback.handle(
            when {
                message !is List<*> -> Failures.create("channel-error", "Unable to establish connection on channel.", "")
                message.size > 1 -> Failures.of(ChannelError(message[0] as String, message[1] as String, message[2]))
                else -> Result.success(Unit)
            }
        )
    }
}
