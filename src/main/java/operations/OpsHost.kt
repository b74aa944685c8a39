package operations

import android.view.View
import android.view.ViewGroup

// Runs operations on the fragments' views in one container; pending holds the changes still to
// be applied.
abstract class OpsHost(@JvmField val container: ViewGroup) {
    @JvmField
    val pending: MutableSet<Change> = LinkedHashSet()

    abstract fun execute(operation: Operation)

    fun interface Operation {
        fun perform(host: OpsHost)
    }

    class Change(@JvmField val fragment: Fragment, @JvmField val effects: Effects)

    class Fragment(@JvmField val mView: View)

    // The state a change leaves its view in.
    enum class Effects {
        REMOVED, VISIBLE, GONE, INVISIBLE;

        fun applyTo(view: View, container: ViewGroup) {
            if (this == REMOVED) {
                container.removeView(view)
                return
            }
            if (view.parent == null) {
                container.addView(view)
            }
            view.visibility = when (this) {
                VISIBLE -> View.VISIBLE
                GONE -> View.GONE
                else -> View.INVISIBLE
            }
        }
    }
}
