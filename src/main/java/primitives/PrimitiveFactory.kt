package primitives

import keys.Key
import java.security.GeneralSecurityException

fun interface PrimitiveFactory {
    @Throws(GeneralSecurityException::class)
    fun create(key: Key): Any
}
