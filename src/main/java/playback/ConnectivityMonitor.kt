package playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

// Follows whether the device has connectivity, from the broadcasts its Receiver gets.
class ConnectivityMonitor {
    @Volatile
    @JvmField
    var connected = true

    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
        }
    }
}
