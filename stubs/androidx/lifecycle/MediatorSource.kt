// Stand-in for the lifecycle library's mediator source, whose own class the library keeps
// private: it follows a live value and hands each new version to its observer.
package androidx.lifecycle

class MediatorSource<V>(@JvmField val liveData: LiveData<V>, @JvmField val observer: Observer<in V>) : Observer<V> {
    private var version = -1

    override fun onChanged(value: V) {
        if (version != liveData.version) {
            version = liveData.version
            observer.onChanged(value)
        }
    }
}
