package bytes

typealias Bytes = com.google.crypto.tink.util.Bytes
