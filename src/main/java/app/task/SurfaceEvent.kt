package app.task

import android.view.Surface

// What became of a surface handed to a request; code 3: the request already had one.
class SurfaceEvent(@JvmField val code: Int, @JvmField val surface: Surface)
