/*
 * Lists the push setting groups and picks a row type from each group's id. replaceItems drops
 * groups whose id is "hashtags" before storing the rest. getItemViewType maps the id to a type,
 * and onCreateViewHolder builds the row for that type. onBindViewHolder checks the holder's class
 * before it binds.
 */
package flipboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.Group

import java.util.ArrayList

class PushSettingGroupAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Group>()

    /**
     * Keeps the order of the incoming groups; for example, groups [news, hashtags, likes] are
     * stored as [news, likes].
     */
    fun replaceItems(response: List<Group>){
        items.let {
            it.clear()

            response.forEach { group ->
                if(group.groupId != "hashtags"){
                    it.add(group)
                }
            }
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class is checked too, so a holder of the wrong kind is left unbound rather
        // than cast.
        if(getItemViewType(position) == TYPE_PUSH_SETTINGS_GROUP){
            if(holder is PushGroupViewHolder){
                holder.bind(items[position])
            }
        }else{
            if(holder is PushNotificationHashtagsViewHolder){
                holder.bind(items[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TYPE_PUSH_SETTINGS_GROUP -> {
                PushGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.push_group, parent, false))
            }
            TYPE_HASHTAGS_GROUP -> {
                PushNotificationHashtagsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_push_setting_hashtags, parent, false))
            }
            else -> {
                // Unknown view types fall back to the plain group row.
                PushGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.push_group, parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only a group whose id is exactly "hashtags" gets the hashtag row type; every other group
        // gets the settings group type.
        return if(items[position].groupId != "hashtags") TYPE_PUSH_SETTINGS_GROUP else TYPE_HASHTAGS_GROUP
    }


    companion object {

        const val TYPE_PUSH_SETTINGS_GROUP = 0
        const val TYPE_HASHTAGS_GROUP = 1

    }
}
