package media

object MediaConstants {
    @JvmField
    val DEFAULT = Format()
}
