/*
 * Wraps a row view for unhandled item types. It binds nothing and adds no behavior.
 */
package flipboard.gui.circle.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CircleUnKnownItemHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

    }
}
