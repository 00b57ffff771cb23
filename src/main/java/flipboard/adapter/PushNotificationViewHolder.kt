/*
 * Binds one push setting to a switch row and sends the user's change to the server. The switch
 * state follows the setting only while system notifications are allowed; otherwise it is forced
 * off and disabled. A click sends the opposite of the switch's current state. The switch changes
 * only after the server reports success.
 */
package flipboard.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.CustomSetting
import flipboard.model.CustomizedNotificationSetting
import flipboard.model.Setting
import flipboard.service.FlapClient
import flipboard.settings.SimpleSwichPreferenceView
import flipboard.util.isNotificationEnabled

class PushNotificationViewHolder(view: View):RecyclerView.ViewHolder(view) {

    /**
     * Kept as a field so the click handler and the update callback both work on the same switch.
     */
    val switchView = view.findViewById<SimpleSwichPreferenceView>(R.id.item_push_notification_setting)
    fun bind(item:Setting){
        switchView.setText(item.title)
        val context = itemView.context
        //根据系统通知状态来设置 开关状态
        if (isNotificationEnabled(context)) {
            // The saved value is shown only when the system allows notifications; otherwise the
            // switch appears off, whatever the saved value is.
            switchView.setChecked(item.enabled)
            switchView.isEnabled = true
            switchView.setTextColor(context.resources.getColor(R.color.color_000000))
        } else {
            switchView.setChecked(false)
            switchView.isEnabled = false
            switchView.setTextColor(context.resources.getColor(R.color.color_CCCCCC))
        }

        switchView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                Tracker.onClick(v)
                // The current state is read when the click happens: a checked switch sends enabled
                // = false and, on success, turns off; an unchecked one sends true and turns on.
                if (switchView.isChecked()) {
                    updateCustomizedNotificationSettings(
                        CustomSetting(isNotificationEnabled(itemView.context),listOf(
                            CustomizedNotificationSetting(
                            item.id,
                            false
                        )
                        )),
                        false)
                } else {
                    updateCustomizedNotificationSettings(
                    CustomSetting(isNotificationEnabled(itemView.context), listOf(
                    CustomizedNotificationSetting(
                    item.id,
                    true
                )
                )),
                    true)
                }
            }
        })
    }

    /**
     * The isChecked argument is the state to show once the server accepts the change; a failed
     * request or an unsuccessful reply leaves the switch as it was, and an error only prints its
     * stack trace.
     */
    private fun updateCustomizedNotificationSettings(customSetting: CustomSetting, isChecked: Boolean) {
        FlapClient.updateCustomizedNotificationSettings2(customSetting).subscribe({
            if (it.success) {
                switchView.setChecked(isChecked)
            }
        }) { throwable -> throwable.printStackTrace() }
    }
}
