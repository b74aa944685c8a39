package capture

import java.util.Collections

// The capture sessions that are open.
class SessionTracker {
    @JvmField
    val sessions: MutableSet<CaptureSession> = Collections.synchronizedSet(LinkedHashSet())
}
