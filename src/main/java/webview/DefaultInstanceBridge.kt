/*
 * Turns values into bytes for the messenger and back. Each value is a tag byte followed by its
 * payload, and lists recurse over their elements. Any other object travels as its identifier in
 * the instance manager, and decode resolves that identifier back to the same object.
 */
package webview

import channels.Codec
import channels.Messenger
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

// Encodes null, strings, lists and known instances; an instance goes by its identifier.
class DefaultInstanceBridge(messenger: Messenger) : InstanceBridge(messenger), Codec {
    override fun codec(): Codec = this

    override fun encode(message: Any?): ByteArray? {
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), message)
        return bytes.toByteArray()
    }

    private fun write(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(0)
            is String -> {
                out.writeByte(1)
                out.writeUTF(value)
            }

            is List<*> -> {
                out.writeByte(2)
                out.writeInt(value.size)
                value.forEach { write(out, it) }
            }

            else -> {
                val identifier = instanceManager.identifierOf(value)
                // An object never passed to addInstance has identifier -1, so it is rejected here
                // instead of being written.
                require(identifier >= 0) { "Unknown instance: $value" }
                out.writeByte(3)
                out.writeLong(identifier)
            }
        }
    }

    override fun decode(message: ByteArray?): Any? = if (message == null) null else read(DataInputStream(message.inputStream()))

    private fun read(input: DataInputStream): Any? = when (input.readByte().toInt()) {
        0 -> null
        1 -> input.readUTF()
        // The element count comes first; for example, tag 2, count 1, tag 1 and a string decode to
        // a one-item list of that string.
        2 -> List(input.readInt()) { read(input) }
        else -> instanceManager.getInstance(input.readLong())
    }
}
