package webview

import channels.Codec
import channels.Messenger

// Joins the instances known on this side to the messenger that reaches the other side.
abstract class InstanceBridge(@JvmField val messenger: Messenger) {
    @JvmField
    val instanceManager = InstanceManager()

    abstract fun codec(): Codec
}
