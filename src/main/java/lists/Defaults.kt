package lists

import java.util.Collections

object Defaults {
    @JvmField
    val EMPTY: MutableList<Any?> = Collections.emptyList()
}
