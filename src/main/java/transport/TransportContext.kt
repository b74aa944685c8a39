/*
 * Names a send target by backend, optional extras and priority; the nested builder collects these,
 * and its build call demands that a backend name was given.
 */
package transport

import scheduling.PriorityMapping

// Where and how events are sent: the backend, its extras and the priority.
class TransportContext(
    @JvmField val backendName: String,
    @JvmField val extras: ByteArray?,
    @JvmField val priority: PriorityMapping
) {
    class Builder {
        private var backendName: String? = null
        var priority = PriorityMapping.DEFAULT
        var extras: ByteArray? = null

        fun setBackendName(name: String?): Builder {
            backendName = name
            return this
        }

        /**
         * Throws IllegalStateException when no non-null backend name was set; priority falls back
         * to DEFAULT.
         */
        fun build() = TransportContext(checkNotNull(backendName) { "Missing backendName" }, extras, priority)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
