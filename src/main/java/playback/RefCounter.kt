package playback

// Holds one object for as many users as have acquired it.
class RefCounter {
    @JvmField
    var refCount = 0

    @JvmField
    var held: Any? = null

    @Synchronized
    fun acquire(obj: Any?) {
        held = obj
        refCount++
    }
}
