package channels

interface ResultHolder {
    interface Reply {
        fun success(result: Any?)

        fun error(code: String, message: String?, details: Any?)
    }
}
