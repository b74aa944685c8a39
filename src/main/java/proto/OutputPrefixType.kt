package proto

typealias OutputPrefixType = com.google.crypto.tink.proto.OutputPrefixType
