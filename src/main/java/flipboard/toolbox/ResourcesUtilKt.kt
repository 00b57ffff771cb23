/*
 * Reads a color by id, using getColor(id, null) above API 23 and getColor(id) otherwise.
 */
package flipboard.toolbox

import android.content.res.Resources
import android.os.Build

fun Resources.getColorCompat(id: Int): Int {
    return if (Build.VERSION.SDK_INT <= 23) getColor(id) else getColor(id, null)
}

fun getResourceColor(resources: Resources, id: Int): Int = resources.getColorCompat(id)
