package support

import androidx.lifecycle.r_2
import androidx.lifecycle.s_2
import maps.SafeMap

// A live value fed by the sources in its map; they are attached once it has observers.
class LiveBridge : r_2<Any?>() {
    @JvmField
    val map = SafeMap()

    @Suppress("UNCHECKED_CAST")
    override fun onActive() {
        var node = map.head
        while (node != null) {
            (node.key as r_2<Any?>).f(node.value as s_2.a_2<Any?>)
            node = node.next
        }
    }
}
