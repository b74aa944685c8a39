package secrets

import bytes.Bytes

// Key material that only the given access may read.
class SecretHolder(private val bytes: Bytes, @JvmField val access: Int) {
    fun toByteArray(access: Int): ByteArray {
        require(access == this.access) { "Access to the secret is not granted" }
        return bytes.toByteArray()
    }
}
