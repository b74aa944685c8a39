/*
 * Declares a one-method callback that is handed a single, possibly null, listener.
 */
package util

interface ListenerSet {
    fun interface Event {
        fun invoke(listener: Any?)
    }
}
