package serialization

import com.google.crypto.tink.shaded.protobuf.ByteString
import proto.OutputPrefixType

// A key as a serialized proto of the given type.
class ProtoKeySerialization(
    @JvmField val typeUrl: String,
    @JvmField val value: ByteString,
    @JvmField val outputPrefixType: OutputPrefixType,
    @JvmField val idRequirement: Int?
)
