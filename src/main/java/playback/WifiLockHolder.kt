package playback

import android.content.Context
import android.net.wifi.WifiManager

class WifiLockHolder(context: Context) {
    @JvmField
    val manager = Manager(context)

    // Holds or lets go of a high-performance Wi-Fi lock.
    class Manager(context: Context) {
        @JvmField
        val lock: WifiManager.WifiLock = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
            .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ExoPlayer:WifiLockManager")

        init {
            lock.setReferenceCounted(false)
        }

        @Synchronized
        fun update(hold: Boolean) = if (hold) lock.acquire() else lock.release()
    }
}
