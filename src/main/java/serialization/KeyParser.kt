package serialization

import keys.Key
import java.security.GeneralSecurityException

interface KeyParser {
    fun interface ParsingFunction {
        @Throws(GeneralSecurityException::class)
        fun parseKey(serialization: ProtoKeySerialization): Key
    }
}
