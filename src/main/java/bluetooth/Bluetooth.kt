package bluetooth

import android.app.Activity

class Bluetooth {
    // The activity this plug-in is attached to, if any.
    @JvmField
    var activityRef: ActivityRef? = null

    class ActivityRef(@JvmField val activity: Activity)
}
