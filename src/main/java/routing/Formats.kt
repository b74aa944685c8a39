package routing

import android.media.AudioDeviceInfo

// The audio format published for a route: an encoding and channel count on a device.
class Formats(@JvmField val format: Int, @JvmField val channels: Int, @JvmField val device: AudioDeviceInfo) {
    companion object {
        @JvmStatic
        fun build(format: Int, channels: Int, device: AudioDeviceInfo) = Formats(format, channels, device)
    }
}
