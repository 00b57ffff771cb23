/*
 * Lists magazines or sections read from recovery data stored earlier, and lets the user tap a row
 * to recover it. onCreate reads the result-type extra, which defaults to magazines, and loads the
 * matching JSON string from FlDataRecovery's preferences under the key for that type. It parses
 * the string with JsonSerializationWrapper, keeps only entries whose service is "flipboard", and
 * turns each one into a SimpleSectionItem row. The adapter's list is filled before it is attached
 * to the RecyclerView, so no change notifications are needed. Tapping a row passes its remote id
 * and the stored user id to FlDataRecovery.recover.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.FlDataRecovery
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.gui.actionbar.FLToolbar
import flipboard.json.JsonSerializationWrapper
import flipboard.model.MagazineListResult
import flipboard.model.UserState
import flipboard.service.FlipboardManager
import flipboard.util.Load

class DataRecoveryResultActivity : FlipboardActivity() {
    /**
     * Row model shared by both result types; image is never null and is an empty string when the
     * source entry has no picture.
     */
    data class SimpleSectionItem(val title: String, val description: String?, val image: String, val remoteId: String)

    private val recyclerView: RecyclerView by bindView(R.id.recyclerview)
    private val toolbar: FLToolbar by bindView(R.id.toolbar)
    private val adapter = MyRecyclerViewAdapter()

    /**
     * Binds one row's title, description and icon views; the medium typeface is applied once, when
     * the holder is created.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView by bindView(R.id.title)
        val descriptionView: FLTextView by bindView(R.id.description)
        val iconView: FLMediaView by bindView(R.id.icon)

        init {
            titleView.typeface = FlipboardManager.instance.mediumTypeface
        }
    }

    class MyRecyclerViewAdapter : RecyclerView.Adapter<MyViewHolder>() {
        /**
         * Filled directly by the activity before the adapter is attached; nothing here calls
         * notify methods.
         */
        val items = ArrayList<SimpleSectionItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.data_recovery_result_item, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.titleView.text = items[position].title
            // Each bind replaces the row's listener. A tap recovers that row's remote id with the
            // stored user id, or with an empty string when FlDataRecovery returns none.
            holder.itemView.setOnClickListener {
                FlDataRecovery.recover(items[position].remoteId, FlDataRecovery.getUserId() ?: "")
            }
            holder.descriptionView.text = items[position].description
            holder.iconView.apply {
                // The image string is always non-null, and the light gray placeholder is shown
                // while it loads.
                items[position].image.let { image ->
                    Load.with(context).load(image).placeholder(R.drawable.light_gray_box).into(this)
                }
            }
        }

        override fun getItemCount() = items.size

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.data_recovery_result_activity)
        setSupportActionBar(toolbar)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The toolbar title is replaced only when the caller supplied EXTRA_TITLE.
        intent.getStringExtra(EXTRA_TITLE)?.let {
            toolbar.title = it
        }
        // Any value other than RESULT_TYPE_MAGAZINE selects the section branch: 1 lists sections,
        // while 0 or a missing extra lists magazines.
        val resultType = intent.getIntExtra(EXTRA_RESULT_TYPE, RESULT_TYPE_MAGAZINE)
        if (resultType == RESULT_TYPE_MAGAZINE) {
            // When nothing is stored under the magazines key, no rows are added and the list shows
            // empty.
            val magazineListJson = FlDataRecovery.getPreferences().getString(FlDataRecovery.getMagazinesKey(), null)
            if (magazineListJson != null) {
                // A null parse result is skipped by let, so malformed JSON also leaves the list
                // empty.
                JsonSerializationWrapper.readFromString(magazineListJson, MagazineListResult::class.java)?.let { result ->
                    result.magazines.filter {
                        "flipboard" == it.service
                    }.forEach {
                        // The image falls back in order: the nested image, then imageURL, then an
                        // empty string.
                        val image = it.image?.image ?: it.imageURL ?: ""
                        adapter.items.add(SimpleSectionItem(it.title, it.description, image, it.remoteid))
                    }
                }
            }
        } else {
            val sectionJson = FlDataRecovery.getPreferences().getString(FlDataRecovery.getUserStateKey(), null)
            if (sectionJson != null) {
                // A null at any step from state to tocSections yields no rows. Sections with a
                // null title are dropped because SimpleSectionItem needs a non-null title.
                JsonSerializationWrapper.readFromString(sectionJson, UserState::class.java)?.state?.data?.tocSections?.filter {
                    "flipboard" == it.service && it.title != null
                }?.forEach {
                    val image = it.image?.image ?: it.imageURL ?: ""
                    adapter.items.add(SimpleSectionItem(it.title, it.description, image, it.remoteid))
                }
            }
        }
        // Attached only after all rows were added, so the first layout already sees the full list.
        recyclerView.adapter = adapter
    }


    override fun getPageName(): String = "DataRecoveryResultActivity"


    /**
     * Intent keys and result-type codes; callers put 0 or 1 under EXTRA_RESULT_TYPE.
     */
    companion object {
        var EXTRA_RESULT_TYPE = "extra.result.type"
        var EXTRA_TITLE = "extra.title"
        val RESULT_TYPE_MAGAZINE = 0
        var RESULT_TYPE_SECTION = 1
    }
}
