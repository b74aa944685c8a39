package support

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorSource
import androidx.lifecycle.MutableLiveData
import maps.SafeMap

// A live value fed by the sources in its map; they are attached once it has observers.
class LiveBridge : MutableLiveData<Any?>() {
    @JvmField
    val map = SafeMap()

    @Suppress("UNCHECKED_CAST")
    override fun onActive() {
        var node = map.head
        while (node != null) {
            (node.key as LiveData<Any?>).observeForever(node.value as MediatorSource<Any?>)
            node = node.next
        }
    }
}
