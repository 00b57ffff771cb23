/*
 * Fills one hashtag row of the push-settings list and routes its taps back to the caller.
 * onBindViewHolder loads the logo, sets the name and description, and shows the switch state. It
 * attaches one listener to the whole row and one to the switch image, and each reports the click
 * to Tracker before calling its callback.
 */
package flipboard.gui.hashtagmanager.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.ListAllHashtagsResponse
import flipboard.util.Load

class HashtagsPushManagerItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun onBindViewHolder(hashtag: ListAllHashtagsResponse.Hashtag, onItemClick: ((hashtag: ListAllHashtagsResponse.Hashtag) -> Unit)?, onSwitchClick: ((hashtag: ListAllHashtagsResponse.Hashtag) -> Unit)?) {
        val ivIcon = itemView.findViewById<ImageView>(R.id.iv_circle_icon)
        val tvName = itemView.findViewById<TextView>(R.id.tv_circle_name)
        val tvDescription = itemView.findViewById<TextView>(R.id.tv_circle_description)
        val ivSwitch = itemView.findViewById<ImageView>(R.id.iv_push_switch)

        Load.with(itemView.context).load(hashtag.logoImage).into(ivIcon)
        tvName.text = hashtag.displayName
        tvDescription.text = hashtag.description
        // The image only mirrors notificationSwitch at bind time, and nothing here flips it on
        // tap, so the switch callback's owner has to update the model and rebind.
        if (hashtag.notificationSwitch) ivSwitch.setImageResource(R.drawable.push_switch_enable) else ivSwitch.setImageResource(R.drawable.push_switch_disable)
        itemView.setOnClickListener {
            Tracker.onClick(it)
            // A null callback leaves the tap tracked but otherwise ignored.
            onItemClick?.invoke(hashtag)
        }
        ivSwitch.setOnClickListener {
            Tracker.onClick(it)
            onSwitchClick?.invoke(hashtag)
        }
    }

    companion object {
    }
}
