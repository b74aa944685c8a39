package support

import android.os.Looper

object Checks {
    @JvmStatic
    fun assertMainThread() {
        check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
    }
}
