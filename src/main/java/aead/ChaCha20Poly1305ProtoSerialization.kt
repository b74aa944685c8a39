package aead

import proto.OutputPrefixType

object ChaCha20Poly1305ProtoSerialization {
    // The same mapping as for AES-GCM keys.
    @JvmStatic
    fun toVariant(type: OutputPrefixType) = ChaCha20Poly1305Key.Variant.valueOf(AesGcmProtoSerialization.toVariant(type).name)
}
