package operations

import android.view.ViewGroup

class OpsManager(container: ViewGroup) : OpsHost(container) {
    override fun execute(operation: Operation) {
        operation.perform(this)
    }
}
