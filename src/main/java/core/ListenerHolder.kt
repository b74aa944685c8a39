package core

interface ListenerHolder {
    interface Callback {
        fun onSuccess(value: Any?)

        fun onError(error: Throwable)
    }
}
