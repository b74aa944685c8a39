package subtitle

// The speaker of the spanned text.
class VoiceSpan(@JvmField val name: String?) {
    companion object {
        const val KEY_NAME = "name"
    }
}
