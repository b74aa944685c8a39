package daead

import keys.Key
import secrets.SecretHolder

class AesSivKey(
    @JvmField val parameters: AesSivParameters,
    @JvmField val keyBytes: SecretHolder,
    @JvmField val idRequirement: Int?
) : Key {
    class Builder {
        var parameters: AesSivParameters? = null
        var keyBytes: SecretHolder? = null
        var idRequirement: Int? = null

        fun build() = AesSivKey(checkNotNull(parameters), checkNotNull(keyBytes), idRequirement)
    }
}
