package routing

import player.Status
import threads.Threads

// Passes routing events and player statuses from its listener on to the delegate.
class Bridge(@JvmField val delegate: Delegate) {
    @JvmField
    val listener = Listener()

    inner class Listener {
        @JvmField
        val outer: Bridge? = this@Bridge
    }

    interface Delegate {
        fun onEvent(thread: Threads)

        fun onStatus(status: Status)
    }
}
