package aead

import keys.Key
import secrets.SecretHolder

class AesGcmKey(
    @JvmField val parameters: AesGcmParameters,
    @JvmField val keyBytes: SecretHolder,
    @JvmField val idRequirement: Int?
) : Key {
    class Builder {
        var parameters: AesGcmParameters? = null
        var keyBytes: SecretHolder? = null
        var idRequirement: Int? = null

        fun build() = AesGcmKey(checkNotNull(parameters), checkNotNull(keyBytes), idRequirement)
    }
}
