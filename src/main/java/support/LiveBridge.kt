package support

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.s_2
import maps.SafeMap

// A live value fed by the sources in its map; they are attached once it has observers.
class LiveBridge : MutableLiveData<Any?>() {
    @JvmField
    val map = SafeMap()

    @Suppress("UNCHECKED_CAST")
    override fun onActive() {
        var node = map.head
        while (node != null) {
            (node.key as LiveData<Any?>).observeForever(node.value as s_2.a_2<Any?>)
            node = node.next
        }
    }
}
