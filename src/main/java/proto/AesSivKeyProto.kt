package proto

typealias AesSivKeyProto = com.google.crypto.tink.proto.AesSivKey
