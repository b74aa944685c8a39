package aead

import keys.Key
import secrets.SecretHolder

class ChaCha20Poly1305Key(
    @JvmField val variant: Variant,
    @JvmField val keyBytes: SecretHolder,
    @JvmField val idRequirement: Int?
) : Key {
    enum class Variant { TINK, CRUNCHY, NO_PREFIX }

    companion object {
        @JvmStatic
        fun create(variant: Variant, keyBytes: SecretHolder, idRequirement: Int?) =
            ChaCha20Poly1305Key(variant, keyBytes, idRequirement)
    }
}
