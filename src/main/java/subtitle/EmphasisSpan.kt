package subtitle

// Emphasis marks of a shape and fill, at a position.
class EmphasisSpan(@JvmField val markShape: Int, @JvmField val markFill: Int, @JvmField val position: Int) {
    companion object {
        const val KEY_MARK_SHAPE = "markShape"
        const val KEY_MARK_FILL = "markFill"
        const val KEY_POSITION = "position"
    }
}
