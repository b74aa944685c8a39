package surfaces

import android.graphics.SurfaceTexture
import android.view.Surface
import app.task.SurfaceEvent
import consumers.SurfaceConsumer

// Releases a surface and its texture once the surface is handed back.
class SurfaceReleaser(@JvmField val surface: Surface, @JvmField val texture: SurfaceTexture) : SurfaceConsumer {
    override fun accept(event: SurfaceEvent) {
        surface.release()
        texture.release()
    }
}
