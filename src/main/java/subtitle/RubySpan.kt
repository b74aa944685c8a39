package subtitle

// Ruby text shown beside the spanned text, at a position.
class RubySpan(@JvmField val rubyText: String?, @JvmField val position: Int) {
    companion object {
        const val KEY_TEXT = "rubyText"
        const val KEY_POSITION = "position"
    }
}
