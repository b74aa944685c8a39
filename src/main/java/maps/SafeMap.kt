package maps

// A linked map kept in insertion order, whose nodes its owner links in.
class SafeMap {
    @JvmField
    var head: Node? = null

    @JvmField
    var tail: Node? = null

    @JvmField
    var size = 0

    fun get(key: Any?): Node? {
        var node = head
        while (node != null && node.key != key) {
            node = node.next
        }
        return node
    }

    class Node(@JvmField val key: Any?, @JvmField val value: Any?) {
        @JvmField
        var next: Node? = null

        @JvmField
        var prev: Node? = null
    }
}
