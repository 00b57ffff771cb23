/*
 * Holds a list item view, with no binding logic or state.
 */
package flipboard.gui.notifications.commentsupport.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FollowedPushHolder(view: View):RecyclerView.ViewHolder(view) {
}
