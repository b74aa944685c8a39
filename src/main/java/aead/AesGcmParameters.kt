package aead

// Key, IV and tag sizes in bytes, and how ciphertexts are prefixed.
class AesGcmParameters(
    @JvmField val keySize: Int,
    @JvmField val ivSize: Int,
    @JvmField val tagSize: Int,
    @JvmField val variant: Variant
) {
    enum class Variant { TINK, CRUNCHY, NO_PREFIX }
}
