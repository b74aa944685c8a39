package results

// The result of a channel call that succeeded with no value.
enum class Completion {
    INSTANCE
}
