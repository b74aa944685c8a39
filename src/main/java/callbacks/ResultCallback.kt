package callbacks

// Gets the result of a channel call.
typealias ResultCallback = (Result<Any>) -> Unit
