/*
 * Shows the user's show-less list and lets them restore entries from it. onCreate sets up the
 * toolbar, a vertical RecyclerView backed by MuteAdapter and a status text, then requests the list
 * for "all". On the main thread it merges the returned sections and persons into one list for the
 * adapter. Each row opens a profile or action URL when tapped and asks for confirmation before
 * restoring. On confirmation the row is removed locally first, then an undo request is sent whose
 * result is only logged.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.dialog.FLDialogResponse
import flipboard.model.flapresponse.ShowLessListSection
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.UsageEventUtils
import rx.android.schedulers.AndroidSchedulers

class MuteActivity : FlipboardActivity() {
    val log = Log.getLog("MuteActivity", FlipboardUtil.isCdnLogEnabled())

    /**
     * These getters call findViewById on every access, so they work only after setContentView in
     * onCreate has run.
     */
    val muteList: RecyclerView
        get() = findViewById(R.id.rv_mute_list)

    val toolbar: FLToolbar
        get() = findViewById(R.id.toolbar)

    val infoView: TextView
        get() = findViewById(R.id.tv_info)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mute_activity)
        toolbar.title = "屏蔽设置"
        muteList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        muteList.adapter = MuteAdapter()
        infoView.text = "数据加载中"
        FlapClient.getShowLessList("all")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val adapter = muteList.adapter
                    // The cast lets persons be appended to the same list; if sections is null,
                    // every add below is skipped and the error path is taken.
                    val sections = it.sections as MutableList<ShowLessListSection>?
                    // Muted persons are listed as sections of type "person"
                    it.persons?.let { it1 ->
                        for (person in it1) {
                            // Built with blank placeholders that the following lines overwrite.
                            val section = ShowLessListSection("", "", "", "", "", 0, "")
                            section.description = person?.description ?: ""
                            section.imageURL = person.imageUrl
                            section.verifiedType = person.verifiedType
                            section.remoteid = person.userid
                            section.title = person.displayName
                            section.showLessCount = person.showLessCount
                            section.type = "person"
                            section.introduction = person.introduction ?: ""
                            sections?.add(section)
                        }
                    }
                    // A missing sections list counts as a load error even when persons came back,
                    // e.g. null sections plus 2 persons still shows the error text.
                    if (adapter !is MuteAdapter || sections == null) {
                        showLoadError()
                    } else {
                        // The adapter's contents are replaced, not appended to, so 3 sections plus
                        // 2 persons give exactly 5 rows; zero of both shows the empty text
                        // instead.
                        adapter.items.clear()
                        adapter.items.addAll(sections)
                        if (adapter.items.isEmpty()) {
                            showEmpty()
                        } else {
                            infoView.visibility = View.GONE
                        }
                        adapter.notifyDataSetChanged()
                    }
                }, {
                    it.printStackTrace()
                    showLoadError()
                })
    }

    /**
     * This and showEmpty only change and reveal infoView; the rows already in the list stay as
     * they are.
     */
    fun showLoadError() {
        infoView.text = "加载出错了，请稍后重试"
        infoView.visibility = View.VISIBLE
    }


    fun showEmpty() {
        infoView.text = "没有数据"
        infoView.visibility = View.VISIBLE
    }

    override fun getPageKey() = "mute"

    /**
     * Inner so rows can reach the activity's log, showEmpty, showRestoreDialog and context.
     */
    inner class MuteAdapter : RecyclerView.Adapter<MuteItemViewHolder>() {
        val items: MutableList<ShowLessListSection> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MuteItemViewHolder {
            val context = parent.context
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.mute_item, parent, false)
            return MuteItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Badge visibility is set in every branch because holders are recycled, and a row would
         * otherwise keep a badge from a previous person.
         */
        override fun onBindViewHolder(holder: MuteItemViewHolder, position: Int) {
            val item = items[position]
            LetterSpacingUtils.applyLetterSpacing(holder.descriptionView)
            holder.titleView.text = item.title
            Load.with(this@MuteActivity)
                    .load(item.imageURL)
                    .circleCrop()
                    .placeholder(R.drawable.avatar_default)
                    .into(holder.imageView)
            // Person rows show the introduction and show the badge only when verifiedType is
            // exactly "vip"; other rows show the description.
            if (item.type == "person") {
                holder.descriptionView.text = item.introduction
                if ("vip" == item.verifiedType) {
                    holder.vipView.visibility = View.VISIBLE
                } else {
                    holder.vipView.visibility = View.GONE
                }
            } else {
                holder.descriptionView.text = item.description
                holder.vipView.visibility = View.GONE
            }
            // For person rows remoteid is treated as a user id; for any other type it is passed as
            // the action URL.
            holder.itemView.setOnClickListener {
                Tracker.onClick(it)
                if (item.type == "person") {
                    ActivityUtil.showUserProfile(this@MuteActivity, item.remoteid, "vcomment_mute")
                } else {
                    DeepLinkRouter.openActionURL(flipboard.model.ActionURL(item.remoteid, null, null))
                }
            }
            // Restore work runs on the positive button (好的) of the confirmation dialog shown from
            // the unmute button, which is handed this response object.
            val flDialogResponse = object : FLDialogAdapter() {
                override fun onPositiveClicked(fragment: DialogFragment?) {
                    items.remove(item)
                    notifyDataSetChanged()
                    if (items.isEmpty()) {
                        showEmpty()
                    }
                    // The remote undo starts after the row is already gone, and on failure only a
                    // stack trace is printed, so the row does not come back; any non-person type
                    // is sent as "section".
                    undoShowLess(if (item.type == "person") "person" else "section", item.remoteid)
                    if (item.type != "person")
                        UsageEventUtils.logSectionShowLessUndo(item.title, item.remoteid)
                    super.onPositiveClicked(fragment)
                }
            }
            holder.unmuteView.setOnClickListener {
                Tracker.onClick(it)
                showRestoreDialog("tips", "恢复后就会收到相关的文章，是否继续", flDialogResponse)
            }
        }

        /**
         * No observeOn is applied, so these callbacks run on whatever thread the request completes
         * on; they only log.
         */
        fun undoShowLess(type: String, sectionId: String) {
            FlapClient.showLessPersistent(type, sectionId)
                    .subscribe({
                        log.debug("undoShowLess $it")
                    }, {
                        it.printStackTrace()
                    })
        }

    }

    /**
     * Touches outside the dialog do not close it, so the user must press one of the buttons; a
     * null response leaves the dialog without a callback.
     */
    private fun showRestoreDialog(tag: String?, msg: String?, response: FLDialogResponse?) {
        val fragment = FLAlertDialogFragment()
        fragment.setTitle("恢复确认")
        fragment.setMessage(msg)
        fragment.setCanceledOnTouchOutside(false);
        response?.let { fragment.setResponse(it) }
        fragment.setPositiveText("好的")
        fragment.setNegativeText("取消")
        fragment.show(supportFragmentManager, tag)
    }

    /**
     * Like the activity's getters, these look up the child view on each access.
     */
    class MuteItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView
            get() = itemView.findViewById(R.id.title)

        val imageView: FLMediaView
            get() = itemView.findViewById(R.id.image)

        val descriptionView: TextView
            get() = itemView.findViewById(R.id.description)

        val unmuteView: TextView
            get() = itemView.findViewById(R.id.unmute_button)

        val vipView: FrameLayout
            get() = itemView.findViewById(R.id.fyt_vip)
    }
}
