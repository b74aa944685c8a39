package common

import playback.PlaybackError

interface Player {
    fun interface Listener {
        fun onPlayerError(error: PlaybackError)
    }
}
