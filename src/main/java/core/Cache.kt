package core

import java.util.Deque
import java.util.concurrent.ConcurrentLinkedDeque

// Cached snapshots, the newest first.
class Cache {
    @JvmField
    val source: Deque<Snapshot> = ConcurrentLinkedDeque()

    class Snapshot(@JvmField val value: Any?)
}
