/*
 * Defines a header row holder for a RecyclerView that adds no fields or binding of its own.
 */
package flipboard.activities

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class OnboardingCircleHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


}
