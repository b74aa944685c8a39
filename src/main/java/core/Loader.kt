package core

// Loads a value once from its source; reading it may throw the source's failure.
class Loader(@JvmField val source: Lazy<Any?>)
