package hmac

import com.google.crypto.tink.config.internal.TinkFipsUtil
import mac.HmacKey
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

// Computes HMAC-SHA256 tags with the key's bytes.
class HmacPrimitive(private val key: HmacKey) {
    fun computeMac(data: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.keyBytes.toByteArray(key.keyBytes.access), "HmacSHA256"))
        return mac.doFinal(data)
    }

    companion object {
        // HMAC is allowed in FIPS mode only with BoringCrypto.
        @JvmField
        val FIPS = TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO
    }
}
