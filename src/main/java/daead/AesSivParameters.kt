package daead

// Key size in bytes (both halves), and how ciphertexts are prefixed.
class AesSivParameters(@JvmField val keySize: Int, @JvmField val variant: Variant) {
    enum class Variant { TINK, CRUNCHY, NO_PREFIX }
}
