/*
 * A panel lets the reader mark the media section, topic magazine, recommending person or article
 * behind one feed item as unwanted. Setting `feedItem` inflates the layout and fills a
 * RecyclerView with one `TunerItem` row per candidate. Each row's button toggles entries in the
 * shared fields `showLessSections`, `showLessPerson` and `showLessArticle`. `confirmTuning` later
 * reads those fields to send show-less requests, hide the item and mute sections, then gives
 * feedback. Cancel clears the selections before running `dismissAction`; OK runs `dismissAction`
 * and leaves them in place.
 */
package flipboard.gui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import flipboard.activities.FlipboardActivity
import flipboard.activities.MuteActivity
import flipboard.app.MuteSectionManager
import flipboard.app.R.id as AppId
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.gui.dialog.FLDialogAdapter
import flipboard.gui.section.ItemHidden
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.category
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.isCuratorMagazineNumericId
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.Log
import flipboard.util.showToast

class FeedTuningView @JvmOverloads constructor(val tip:String? = "",context: Context, attrs: AttributeSet? = null,
                     defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    val logger = Log.create("FeedTuningView", FlipboardUtil.isCdnLogEnabled())
    var feedItem: FeedItem? = null
        set(value) {
            field = value
            setupView()
        }
    /**
     * Run by both the cancel and OK buttons. It is null until a caller assigns it, and then the
     * buttons do nothing beyond their own resets.
     */
    var dismissAction : Runnable? = null
    /**
     * Section ids chosen in media (type 0) and topic (type 1) rows. The view holders write them,
     * and `confirmTuning` sends one request per entry.
     */
    val showLessSections =  mutableListOf<String>()
    var showLessPerson =  ""
    var showLessArticle =  false
    /**
     * Assigned only in `setupView` when `feedItem` is non-null. Reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var tuningArticle : TunerItem
    private fun setupView(){
        inflate(context, R.layout.feed_tuning_view, this)
        findViewById<TextView>(AppId.tuning_tip)?.let {title->
            title.text = tip ?: "优化你的首页"
        }
        val listView = findViewById<RecyclerView>(R.id.tuning_list)
        // With no item the list stays empty, but the cancel and OK buttons below are still wired.
        if(hasItem(feedItem)){
            listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val adapter = TunerAdapter()
              feedItem?.let { item->
                  if(item.isBigVPost){
                      if(item.userStatuses.isNotEmpty()){
                          adapter.items.add(TunerItem(item.userStatuses[0].user.userid,
                                  null,null,"推荐人",item.userStatuses[0].user.displayName,3))
                      }
                  }else if(!item.isVPost){
                      // Only the first referring item is used, or null when the list is null or
                      // empty.
                      val referByItem = item.referredByItems?.let { if(it.isNotEmpty()) it.first() else null  }
                      val authorSectionLink = item.authorSectionLink
                      if(authorSectionLink != null){
                          referByItem?.let { byItem->
                              if(isCuratorMagazineNumericId(byItem.magazineSectionLink?.remoteid)){
                                  val topicTitle = feedItem?.category()
                                  adapter.items.add(TunerItem(byItem.magazineSectionLink?.remoteid ?:"",null
                                          ,byItem.magazineSectionLink?.image,if(byItem.authorDisplayName.isNullOrEmpty()
                                          ||!byItem.authorDisplayName.startsWith("#")) "#${byItem.authorDisplayName}" else byItem.authorDisplayName
                                          ,topicTitle?.let { "$it·主题" } ?:"",1))
                              }
                          }

                          // The media row uses the author section link. Its image falls back to
                          // the item's `authorImage` when the link has none.
                          val mediaTitle = feedItem?.category()
                          adapter.items.add(TunerItem(authorSectionLink.remoteid,null,authorSectionLink.image ?:feedItem?.authorImage
                                  , authorSectionLink.title,mediaTitle?.let { "$it·媒体" } ?:"",0))
                      }else{
                              // With no author section link, the referrer's first section link
                              // becomes the media row. Its own category supplies the description.
                              referByItem?.sectionLinks?.let { if (it.isNotEmpty()) it.first() else null }?.let {
                                  val title = it.category?.let { c -> "$c·媒体" }
                                  adapter.items.add(TunerItem(it.remoteid,null,it.image ?:feedItem?.authorImage,it.title,title ?:"",0))
                              }
                      }
                  }
                  // The article row is always appended last. It is kept in `tuningArticle` so
                  // `confirmTuning` can check it.
                  tuningArticle = TunerItem(item.id,item.sourceURL,item.image,"本篇文章",item.title,2)
                  adapter.items.add(tuningArticle)
              }
            listView.adapter = adapter
        }
        // Cancel discards every selection, so a later `confirmTuning` sends no requests and shows
        // no feedback.
        findViewById<TextView>(R.id.cancel).apply {
            setOnClickListener{
                showLessPerson = ""
                showLessSections.clear()
                showLessArticle = false
                dismissAction?.run()
            }
            typeface = FlipboardManager.instance.mediumTypeface
        }

        findViewById<TextView>(R.id.ok).apply {
            setOnClickListener{
                dismissAction?.run()
            }
            typeface = FlipboardManager.instance.mediumTypeface
        }
    }

    private fun hasItem(feedItem: FeedItem?):Boolean{
        return feedItem != null
    }

     fun confirmTuning(){
         // `!!` throws if `feedItem` is null. A big-V item only ever sends the person request.
         if(feedItem?.isBigVPost!!){
             if(showLessPerson.isNotEmpty()){
                 FlapClient.showLess2("person", showLessPerson)
                         .subscribe ({  result->
                             logger.info("result=$result")
                         }, {
                             it.printStackTrace()
                         })
             }
         }else{
              // `tuningArticle` is always built with type 2, so this check passes whenever
              // `setupView` ran with an item.
              if(tuningArticle.type == 2){
                  // The item is hidden locally, and `ItemHidden` is posted, when the article or
                  // any section was marked.
                  if(showLessArticle || showLessSections.isNotEmpty()){
                      FlipboardManager.instance.apply {
                          user.hideItem(feedItem, R.string.hidden_item_text_removed);
                          user.messageBus.post(ItemHidden(feedItem, R.string.hidden_item_text_removed))
                      }
                  }
              }
            if(showLessSections.isNotEmpty()){
                // One request is sent per section. Muting and unfollowing happen only in the
                // success callback, so a failed request leaves that section followed and unmuted,
                // and the error is only printed.
                showLessSections.forEach {s->
                    FlapClient.showLess2("section", s)
                            .subscribe ({  result->
                                logger.info("result=$result")
                                MuteSectionManager.instance.addMutedSection(s)
                                FlipboardManager.instance.user.unfollowSectionAsync(s, true,"feed_tuning",null)
                            }, {
                                it.printStackTrace()
                            })
                }
            }
         }
         // Feedback is shown only if something was selected.
         if(showLessPerson.isNotEmpty() || showLessArticle || showLessSections.isNotEmpty()){
             // The first time, a dialog points the user to the mute settings and the selections
             // are kept. Later runs clear the selections and show a toast instead. Both paths call
             // `markFeedTuningDone`.
             if (!FlipboardManager.instance.hasFeedTuning()) {
                 val dialog = FLAlertDialogFragment()
                 dialog.message = "前往 我的-设置-屏蔽设置，编辑管理屏蔽内容。"
                 dialog.setPositiveButton("确定")
                 dialog.setNegativeTextRes(R.string.cancel_button)
                 dialog.response =  object :FLDialogAdapter(){
                     override fun onPositiveClicked(dialog: DialogFragment) {
                         // The mute settings screen opens when the positive button (确定) is
                         // pressed.
                         context.startActivity(Intent(context as FlipboardActivity,
                                 MuteActivity::class.java))
                     }
                 }
                 FlipboardManager.instance.markFeedTuningDone()
                 // The cast requires the view's context to be a `FlipboardActivity`, or a
                 // `ClassCastException` is thrown.
                 dialog.showDialog(context as FlipboardActivity, "feed_tuning_confirmation")
             }else{
                 showLessPerson = ""
                 showLessSections.clear()
                 showLessArticle = false
                 showToast(context as FlipboardActivity,"屏蔽成功!")
                 FlipboardManager.instance.markFeedTuningDone()
             }
         }
         // The exit event is submitted on every call, even when nothing was selected.
         UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.item_manage).submit()
    }

    // type: 0 media section, 1 topic magazine, 2 article, 3 recommending person
    class TunerItem(val id:String,val url:String?,val image:Image?,
                    val title:String,val description:String?,val type:Int) {
        /**
         * Equality compares all six fields. `hashCode` below combines the same fields, keeping the
         * two consistent.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TunerItem) return false

            if (id != other.id) return false
            if (url != other.url) return false
            if (image != other.image) return false
            if (title != other.title) return false
            if (description != other.description) return false
            if (type != other.type) return false

            return true
        }

        /**
         * This is the usual 31-multiplier fold. Null `url`, `image` and `description` contribute
         * 0, and `type` is added directly.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + (url?.hashCode() ?: 0)
            result = 31 * result + (image?.hashCode() ?: 0)
            result = 31 * result + title.hashCode()
            result = 31 * result + (description?.hashCode() ?: 0)
            result = 31 * result + type
            return result
        }

        override fun toString(): String {
            return "TunerItem(id=$id, url=$url, image=$image, title=$title, description=$description, type=$type)"
        }
    }

    /**
     * `setupView` fills `items` before the adapter is attached, and nothing calls `notify*`. Later
     * changes to `items` would not be displayed.
     */
    inner class TunerAdapter : RecyclerView.Adapter<BaseTunerViewHolder>(){
       val  items = mutableListOf<TunerItem>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseTunerViewHolder {
            return BaseTunerViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.feed_tuning_section_item,parent,false))
        }

        override fun onBindViewHolder(holder: BaseTunerViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The view type equals the row type, but `onCreateViewHolder` inflates one layout for
         * every type. `bind` handles the differences.
         */
        override fun getItemViewType(position: Int): Int {
            return items[position].type
        }
    }

    /**
     * Declared `inner` so its click handler can write the enclosing view's selection fields.
     */
    open inner class BaseTunerViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        private val imageView: FLMediaView by bindView(R.id.image)
        private val titleView: TextView by bindView(R.id.title)
        private val tunerView: TextView by bindView(R.id.tuner_button)
        private val descriptionView: TextView by bindView(R.id.description)
        /**
         * The button label doubles as the selection state. The click handler treats this text as
         * meaning "already selected".
         */
        val buttonText = "知道了"
        /**
         * Media, topic and unknown types load `item.image`. Article and person rows load an empty
         * URL, so only their placeholder drawables appear.
         */
        open fun bind(item: TunerItem) {
            when(item.type){
                0 ->{
                    Load.with(imageView.context).placeholder(R.drawable.section_tuning_default).loadImage(item.image).into(imageView)
                }
                1 ->{
                    Load.with(imageView.context).placeholder(R.drawable.section_tuning_default).loadImage(item.image).into(imageView)
                }
                2->{
                    Load.with(itemView.context).placeholder(R.drawable.article_tuning).loadUrl("").into(imageView)
                }
                3->{
                    Load.with(imageView.context).placeholder(R.drawable.person_tuning_default).loadUrl("").into(imageView)
                }
                else->{
                    Load.with(imageView.context).placeholder(R.drawable.section_tuning_default).loadImage(item.image).into(imageView)
                }
            }
            titleView.text = item.title
            descriptionView.text = item.description
            // Any row whose id is already in the muted sections shows the permanent muted label,
            // and its button is disabled.
            if(MuteSectionManager.instance.mutedSections.contains(item.id)){
                changeTunerViewText(item,true,show = true)
                tunerView.isEnabled = false
            }else{
                changeTunerViewText(item, false)
            }
            tunerView.setOnClickListener {
                // A second click undoes the selection. It removes this id from the sections and
                // resets both the person and article flags.
                if(tunerView.text  == buttonText){
                    changeTunerViewText(item, false)
                    showLessSections.remove(item.id)
                    showLessPerson = ""
                    showLessArticle = false
                }else{
                    changeTunerViewText(item, true)
                    when(item.type){
                        0,1 ->{
                            // The usage event sends the title as both `title` and `section_title`.
                            showLessSections.add(item.id)
                            UsageEvent.create(UsageEvent.EventAction.show_less, UsageEvent.EventCategory.section).set(UsageEvent.CommonEventData.section_id, item.id)
                                    .set(UsageEvent.CommonEventData.title, item.title)
                                    .set(UsageEvent.CommonEventData.section_title, item.title).submit()
                        }
                        2-> {
                            showLessArticle = true
                            UsageEvent.create(UsageEvent.EventAction.show_less, UsageEvent.EventCategory.item).set(UsageEvent.CommonEventData.item_id, item.id)
                                    .set(UsageEvent.CommonEventData.item_title, item.description)
                                    .set(UsageEvent.CommonEventData.url, item.url).submit()
                        }
                        // Choosing a person overwrites any previously chosen person, and no usage
                        // event is sent.
                        3->{
                            showLessPerson = item.id
                        }
                    }
                }
            }
        }
        /**
         * `mute` with `show` displays the permanent muted label, while `mute` alone displays
         * `buttonText`, which the click handler reads as selected. Unmuted rows get a per-type
         * label with a bordered style, and unknown types get empty text.
         */
        private fun changeTunerViewText(item: TunerItem,mute: Boolean,show:Boolean = false){
            if(mute){
                if(show){
                    tunerView.text = "已屏蔽推荐"
                }else{
                    tunerView.text = buttonText
                }
                tunerView.setBackgroundColor(Color.parseColor("#dddddd"))
                tunerView.setTextColor(Color.WHITE)
            }else{
                when(item.type){
                    0 ->{tunerView.text = "不喜欢此媒体"}
                    1 ->{tunerView.text = "不喜欢此主题"}
                    2 ->{tunerView.text = "不喜欢此文章"}
                    3 ->{tunerView.text = "不喜欢此推荐人"}
                    else -> {
                        tunerView.text = ""
                    }
                }
                tunerView.setTextColor(Color.parseColor("#666666"))
                tunerView.setBackgroundResource(R.drawable.tuner_button_border)
            }
        }

        /**
         * This runs once per holder. The bound title view gets the medium typeface before any
         * `bind` call.
         */
        init {
            titleView.typeface = FlipboardManager.instance.mediumTypeface
        }
    }

    companion object
}
