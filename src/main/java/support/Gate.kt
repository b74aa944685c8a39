package support

// Passes each value on to the bridge.
class Gate(@JvmField val bridge: LiveBridge, @JvmField val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        bridge.value = value
    }
}
