// Stand-in for the lifecycle library's live value (r_2) and its observer type, which no
// registry serves under these names: observers added with f see every value set afterwards.
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}

open class r_2<T> {
    private val observers = ArrayList<Observer<in T>>()

    var version = 0
        private set

    var value: T? = null
        set(value) {
            field = value
            version++
            for (observer in observers.toList()) {
                @Suppress("UNCHECKED_CAST")
                observer.onChanged(value as T)
            }
        }

    val activeCount: Int
        get() = observers.size

    // Observes for ever; the first observer makes this value active.
    fun f(observer: Observer<in T>) {
        observers.add(observer)
        if (observers.size == 1) {
            onActive()
        }
        if (version > 0) {
            @Suppress("UNCHECKED_CAST")
            observer.onChanged(value as T)
        }
    }

    protected open fun onActive() {}
}
