/*
 * Shows one tab row: it sets the title text, mirrors the data's selected flag onto the icon and
 * root views for selector drawables, and forwards clicks with the bound position and data to the
 * given callback.
 */
package flipboard.gui.view.verticlerowtablayout

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R

class VerticleRowTabItemHoloder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
    }

    fun bind(data: VerticleTabData,  position:Int,function: ((Int, VerticleTabData) -> Unit)?) {
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val vSelectIcon = itemView.findViewById<View>(R.id.v_select_icon)
        val rlRoot = itemView.findViewById<View>(R.id.rl_root)
        tvName.text = data.title
        vSelectIcon.isSelected = data.selected
        rlRoot.isSelected = data.selected
        // The listener is replaced on each bind, so a recycled view always reports the position
        // and data of its latest bind.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            function?.invoke(position,data)
        }
    }
}
