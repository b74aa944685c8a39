package webview

import android.util.Log

// Handles the result of a call whose answer nobody waits for: a failure is logged.
class ReplyHandler(@JvmField val kind: Int) {
    fun handle(result: Result<Unit>) {
        result.onFailure { Log.w("ReplyHandler", "Channel call failed", it) }
    }
}
