package core

interface Preview {
    fun interface SurfaceProvider {
        fun attachSurface(request: SurfaceRequest)
    }
}
