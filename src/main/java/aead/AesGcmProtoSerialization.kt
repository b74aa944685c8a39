package aead

import proto.OutputPrefixType
import java.security.GeneralSecurityException

object AesGcmProtoSerialization {
    @JvmStatic
    fun toVariant(type: OutputPrefixType): AesGcmParameters.Variant = when (type) {
        OutputPrefixType.TINK -> AesGcmParameters.Variant.TINK
        OutputPrefixType.CRUNCHY, OutputPrefixType.LEGACY -> AesGcmParameters.Variant.CRUNCHY
        OutputPrefixType.RAW -> AesGcmParameters.Variant.NO_PREFIX
        else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + type.number)
    }
}
