package routing

import android.media.AudioManager

class AudioRouter {
    // Told when the routed device changes; owner is the router it serves.
    class Callback(@JvmField val manager: AudioManager?, @JvmField val owner: Any)
}
