package hmac

import com.google.crypto.tink.config.internal.TinkFipsUtil

class HmacPrimitive {
    companion object {
        // HMAC is allowed in FIPS mode only with BoringCrypto.
        @JvmField
        val FIPS = TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO
    }
}
