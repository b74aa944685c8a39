package webview

// Instances shared with the other side, each known by its identifier.
class InstanceManager {
    private val instances = ArrayList<Any>()

    @Synchronized
    fun addInstance(instance: Any): Long {
        instances.add(instance)
        return instances.size - 1L
    }

    fun containsInstance(instance: Any): Boolean = identifierOf(instance) >= 0

    @Synchronized
    fun identifierOf(instance: Any): Long = instances.indexOfFirst { it === instance }.toLong()

    @Synchronized
    fun getInstance(identifier: Long): Any? = instances.getOrNull(identifier.toInt())
}
