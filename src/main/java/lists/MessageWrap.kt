package lists

object MessageWrap {
    @JvmStatic
    fun wrap(items: Array<*>): List<Any?> = items.toList()
}
