package core

// Hands each value a live source reports on to its gate.
class Observer(@JvmField val gate: (Any?) -> Unit, @JvmField val kind: Int) : androidx.lifecycle.Observer<Any?> {
    override fun onChanged(value: Any?) {
        gate(value)
    }
}
