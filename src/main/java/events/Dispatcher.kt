package events

import stream.Event
import java.util.concurrent.CopyOnWriteArrayList

// Hands each event to every listener.
class Dispatcher {
    @JvmField
    val listeners = CopyOnWriteArrayList<(Event) -> Unit>()

    fun dispatch(event: Event) {
        for (listener in listeners) {
            listener(event)
        }
    }
}
