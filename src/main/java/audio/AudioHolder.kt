package audio

import android.media.AudioManager

object AudioHolder {
    @JvmField
    var audioManager: AudioManager? = null
}
