package proto

typealias AesGcmKeyProto = com.google.crypto.tink.proto.AesGcmKey
