package proto

typealias ChaCha20Poly1305KeyProto = com.google.crypto.tink.proto.ChaCha20Poly1305Key
