// Stand-in for the lifecycle library's mediator source (s_2.a_2), whose own class the library
// keeps private: it follows a live value a and hands each new version to observer b.
package androidx.lifecycle

class s_2 {
    class a_2<V>(@JvmField val a: LiveData<V>, @JvmField val b: Observer<in V>) : Observer<V> {
        private var version = -1

        override fun onChanged(value: V) {
            if (version != a.version) {
                version = a.version
                b.onChanged(value)
            }
        }
    }
}
