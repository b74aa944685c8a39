package routing

import android.media.AudioDeviceInfo

// Publishes the formats of the route that audio takes, while a pipeline is set up.
class Router {
    @JvmField
    var state: State? = null

    inner class Callback {
        @JvmField
        val outer = this@Router
    }

    class State(@JvmField val format: Int, @JvmField val channels: Int, private val listener: (Formats) -> Unit) {
        @JvmField
        var device: AudioDeviceInfo? = null

        fun publish(formats: Formats) {
            listener(formats)
        }
    }
}
