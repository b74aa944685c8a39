package futures

interface Completer {
    fun interface Callback {
        fun complete(value: Any?)
    }

    fun interface Task {
        fun cancel(mayInterruptIfRunning: Boolean): Boolean
    }
}
