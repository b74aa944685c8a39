package playback

import android.os.ConditionVariable

// Opened once the audio manager has been looked up; users block on ready until then.
class AudioInit {
    @JvmField
    val ready = ConditionVariable()

    fun start() {
        ready.open()
    }
}
