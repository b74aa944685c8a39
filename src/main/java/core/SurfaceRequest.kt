package core

import android.util.Size
import android.view.Surface
import app.task.TaskRunnable
import consumers.SurfaceConsumer
import java.util.concurrent.Executor

// A request for a surface of the given resolution. The first surface provided is taken; any
// later one goes back to its consumer through the executor.
class SurfaceRequest(@JvmField val resolution: Size) {
    @JvmField
    var surface: Surface? = null

    fun provideSurface(surface: Surface, executor: Executor, consumer: SurfaceConsumer) {
        synchronized(this) {
            if (this.surface == null) {
                this.surface = surface
                return
            }
        }
        executor.execute(TaskRunnable(2, consumer, surface))
    }
}
