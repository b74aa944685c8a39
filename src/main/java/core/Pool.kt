package core

// Entries waiting on a shared session; the session is closed when none is left.
class Pool {
    @JvmField
    val lock = Any()

    @JvmField
    val pending = HashSet<Entry>()

    @JvmField
    var session: Session? = null

    @JvmField
    var app: Any? = null

    class Session {
        @JvmField
        var closed = false

        fun close(cause: Throwable?) {
            closed = true
        }
    }
}
