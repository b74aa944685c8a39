package keys

// A cryptographic key.
interface Key
