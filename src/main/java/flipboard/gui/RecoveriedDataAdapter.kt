package flipboard.gui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import flipboard.FlDataRecovery
import flipboard.activities.DataRecoveryResultActivity
import flipboard.cn.R
import flipboard.gui.hints.FLHintView
import flipboard.service.FlipboardManager
import flipboard.service.HintManager
import flipboard.toolbox.putBoolean
import flipboard.toolbox.usage.UsageEvent

/**
 * Fixed five-row list: a title row first, then one row per recoverable data kind.
 */
class RecoveriedDataAdapter : BaseAdapter() {

    /**
     * Type ids are matched against item.type in getView; titleType is -1 so it never collides with
     * these.
     */
    internal var magazineType = 0
    private val titleType = -1

    internal val sourceType = 1
    internal val likedType = 2
    internal val addedType = 3

    /**
     * Row order is the adapter position order; the title row must stay at position 0 for the
     * header layout.
     */
    private val items= listOf(
            RecoveriedDataItem(title = "", type = titleType),
            RecoveriedDataItem(title = "杂志", type = magazineType),
            RecoveriedDataItem(title = "订阅内容源",type = sourceType),
            RecoveriedDataItem(title = "赞过的文章", type = likedType),
            RecoveriedDataItem(title = "已添加", type = addedType)
    )

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        var view: View
        // Title row and data rows use different layouts, so convertView is never reused here.
        if (item.type == titleType) {
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.profile_data_recovery_title, parent, false)
            val titleView = view.findViewById<FLStaticTextView>(R.id.topic_title)
            val hintTag = "profile_data_recovery_hint"
            val hintView = view.findViewById<FLHintView>(R.id.hint_view)

            titleView.setTypeface(FlipboardManager.instance.typeface)
            titleView.text = "数据绑定"

            // the hint is shown only the first time
            val firstTime = HintManager.getPreferences().getBoolean(hintTag, true)
            if (firstTime) {
                HintManager.getPreferences().putBoolean(hintTag, false)
            }
            if (firstTime) {
                hintView.visibility = View.VISIBLE
                hintView.setOffsets(floatArrayOf(0f, 16f))
                hintView.setOnClickListener { FLHintView.dismiss(hintView) }
            }
        } else {
            // Data rows reuse the profile topic layout with its edit button hidden.
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.profile_topic_item, parent, false)
            val titleView = view.findViewById<FLTextView>(R.id.topic_title)
            titleView.text = items[position].title
            val editButton = view.findViewById<View>(R.id.topic_edit)
            editButton.visibility = View.GONE

            // Likes and added items recover directly when a user id exists; sources and magazines
            // open a result screen instead.
            view?.setOnClickListener {
                if (item.type == likedType) {
                    // 赞过的文章
                    FlDataRecovery.getUserId()?.apply {
                        // The apply receiver is the user id, passed as the second argument.
                        FlDataRecovery.recover("auth/flipboard/curator%2Flikes", this)
                    }
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.migration_3).set(UsageEvent.CommonEventData.target_id, "likes").submit()
                } else if (item.type == sourceType) {
                    // 订阅内容源
                    val intent = Intent(view.context, DataRecoveryResultActivity::class.java)
                    intent.putExtra(DataRecoveryResultActivity.titleKey(), "订阅内容源")
                    intent.putExtra(DataRecoveryResultActivity.typeKey(), DataRecoveryResultActivity.sourceType())
                    view.context.startActivity(intent)
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.migration_3).set(UsageEvent.CommonEventData.target_id, "subscriptions").submit()

                } else if (item.type == magazineType) {
                    // 杂志
                    val intent = Intent(view.context, DataRecoveryResultActivity::class.java)
                    intent.putExtra(DataRecoveryResultActivity.titleKey(), "杂志")
                    intent.putExtra(DataRecoveryResultActivity.typeKey(), DataRecoveryResultActivity.magazineType())
                    view.context.startActivity(intent)
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.migration_3).set(UsageEvent.CommonEventData.target_id, "magazines").submit()
                } else if (item.type == addedType) {
                    // 已添加
                    FlDataRecovery.getUserId()?.apply {
                        // Here the user id fills both the escaped path and the second argument.
                        FlDataRecovery.recover("flipboard/user%2F$this", this)
                    }
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.migration_3).set(UsageEvent.CommonEventData.target_id, "articles").submit()
                }
            }
        }
        return view!!
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    /**
     * Positions double as ids since the list never changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

}
