// Stand-in for a small view-binding delegate (package app.bind.view.ext, from no published
// library): `val v by BindExt<V>(id)` finds the view in the activity on first read and keeps it.
package app.bind.view.ext

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class BindExt<V : View>(private val id: Int) : ReadOnlyProperty<Activity, V> {
    private var view: V? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): V =
        view ?: (thisRef.findViewById<V>(id) ?: throw IllegalStateException("View ID $id for '${property.name}' not found."))
            .also { view = it }
}
