package daead

import proto.OutputPrefixType

object AesSivProtoSerialization {
    @JvmField
    val VARIANTS: Map<OutputPrefixType, AesSivParameters.Variant> = mapOf(
        OutputPrefixType.TINK to AesSivParameters.Variant.TINK,
        OutputPrefixType.CRUNCHY to AesSivParameters.Variant.CRUNCHY,
        OutputPrefixType.LEGACY to AesSivParameters.Variant.CRUNCHY,
        OutputPrefixType.RAW to AesSivParameters.Variant.NO_PREFIX
    )
}
