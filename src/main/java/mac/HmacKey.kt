package mac

import keys.Key

class HmacKey : Key
