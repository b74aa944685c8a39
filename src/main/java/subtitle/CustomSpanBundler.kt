package subtitle

// Keys of a span's bundle; its type is 1 ruby, 2 emphasis, 3 horizontal text, 4 voice.
object CustomSpanBundler {
    const val KEY_START = "start"
    const val KEY_END = "end"
    const val KEY_FLAGS = "flags"
    const val KEY_TYPE = "type"
    const val KEY_PARAMS = "params"
}
