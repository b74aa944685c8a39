package storage

interface EventStore {
    fun interface Transform {
        fun apply(input: Any?): Any?
    }
}
