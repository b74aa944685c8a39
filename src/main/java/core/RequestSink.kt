package core

import app.task.NativeRequest

interface RequestSink {
    fun interface Listener {
        fun onResult(request: NativeRequest)
    }
}
