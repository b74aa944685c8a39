package channels

fun interface ResultSink {
    fun success(value: Any?)
}
