package mac

import keys.Key
import secrets.SecretHolder

class HmacKey(@JvmField val keyBytes: SecretHolder) : Key
