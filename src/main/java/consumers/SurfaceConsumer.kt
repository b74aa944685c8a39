package consumers

import app.task.SurfaceEvent

fun interface SurfaceConsumer {
    fun accept(event: SurfaceEvent)
}
