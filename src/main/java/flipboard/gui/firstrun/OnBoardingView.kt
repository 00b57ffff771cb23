/*
 * Builds the first-run topic picker: a vertical list of groups, each holding a horizontal row of
 * topic tiles. Selection state lives only in the isSelected flags of the sections inside config,
 * and every tile or select-all toggle changes those flags. Each toggle then runs a callback chain
 * that refreshes the group's select-all button and recounts selections for the start button. On
 * start, each group with any selection gets its lowest-rank section forced on. The view then
 * gathers the selected sections, reports the most common group title and hands off to
 * ChinaFirstRunActivity.
 */
package flipboard.gui.firstrun

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.activities.ChinaFirstRunActivity
import flipboard.cn.R
import flipboard.cn.UserInterestsTracker
import flipboard.gui.FLTextView
import flipboard.gui.recyclerutil.LinearLayoutItemDecoration
import flipboard.model.ChinaConfigFirstLaunch
import flipboard.model.ChinaFirstRunSection
import flipboard.model.FirstRunSectionGroup
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.Load
import flipboard.util.screenWidth
import kotlin.math.min

class OnBoardingView @JvmOverloads constructor(val config: ChinaConfigFirstLaunch, context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    val recyclerView by bindView<RecyclerView>(R.id.recycler_view)
    val title by bindView<FLTextView>(R.id.title)
    val startButton by bindView<TextView>(R.id.start_button)

    // 有选中主题的分组标题
    private val selectedCategories = mutableMapOf<String, Boolean>()
    /**
     * The layout is inflated before setupView because the bound views are looked up inside it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.on_boarding_view, this, true)
        setupView()
    }

    private fun setupView() {
        title.typeface = FlipboardManager.instance.titleTypeface
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Runs on every toggle and recounts the selected sections across all groups. Example: two
        // picks in one group and one in another give count 3, so the button asks for two more.
        recyclerView.adapter = CategoryAdapter(config){
            var count = 0
            config.sectiongroups.forEach {
                val groupTitle = it.title
                it.sections.forEach { sec ->
                    if (sec.isSelected){
                        count++
                        if (!selectedCategories.containsKey(groupTitle)){
                            selectedCategories[groupTitle] = true
                        }
                    }
                }
            }
            updateStartButton(count)
        }
        startButton.setOnClickListener {
            var count = 0
            val ids = mutableListOf<String>()
            //  计算出全部选中的分组个数，有选中项的分组保证排名最前的主题被选中
            config.sectiongroups.forEach { group ->
                val titled = group.sections.filter { it.title.isNotEmpty() }
                val hasNonSelected = titled.isEmpty() || titled.firstOrNull { it.isSelected.not() } != null
                val item = group.sections.firstOrNull { it.isSelected }
                // A group counts only when it has titled sections and none of them is unselected.
                // "More" tiles are ignored, and groups with no titled sections never count.
                if (!hasNonSelected) {
                    count += 1
                }
                // For a group with any selection, the lowest-rank section is forced on; every
                // section is compared, so this may be an untitled More tile.
                if (item != null){
                    val topic = group.sections.minByOrNull { it.rank }
                    if (topic != null && !topic.isSelected){
                        topic.isSelected = true
                    }
                    ids.add("${group.title} ${topic?.title}")
                }
            }
            // Outside a ChinaFirstRunActivity the click still forces selections but reports
            // nothing and starts nothing.
            val activity = (context  as? ChinaFirstRunActivity)
            if (activity != null){
                // This runs after the forced selections above, so those picks are included in what
                // goes to the activity; each selected section maps to its group's title.
                val sections = mutableMapOf<ChinaFirstRunSection, String>()
                config.sectiongroups.forEach {group ->
                    group.sections.forEach {section ->
                        if (section.isSelected){
                            sections[section] = group.title
                        }
                    }
                }
                // Buckets the group titles by hash code and keeps the largest bucket, so the title
                // with the most selected sections wins. On a tie the earliest group in config
                // order wins, because both maps keep insertion order. With nothing selected, topic
                // is null.
                val grouped = sections.values.groupBy { v-> v.hashCode() }.maxByOrNull { v -> v.value.size }
                val topic = grouped?.value?.firstOrNull()
                UserInterestsTracker.onOnboardingTopic(topic)
                // count is the number of fully selected groups, not the number of sections.
                activity.startFirstRun(this, sections.keys.toList(), count)
            }
        }
    }

    /**
     * Five selections are needed. Example: count 3 gives left 2 and a disabled gray button; count
     * 5 or more gives the red, enabled finish button.
     */
    private fun updateStartButton(count: Int){
        val left = 5 - count
        val enable = left <= 0
        if (enable){
            startButton.text = "完成！开始阅读"
            startButton.setBackgroundResource(R.drawable.rect_red_selector)
        } else {
            // count is never negative, so left is 1 to 5 here and the else branch covers only 5,
            // meaning nothing is selected.
            val text = when(left){
                1 -> "加油，请再选择1个主题"
                2 -> "非常好，请再选择${left}个"
                3 -> "非常好，请再选择${left}个"
                4 -> "赞，请再选择4个"
                else -> "选择五个或更多兴趣"
            }
            startButton.text = text
            startButton.setBackgroundResource(R.drawable.rect_gray_selector)
        }
        startButton.isEnabled = enable
    }

    /**
     * Adapter over the groups in config; every row receives the same outer callback.
     */
    class CategoryAdapter(private val config: ChinaConfigFirstLaunch, private val selectCallback: () -> Unit) : RecyclerView.Adapter<CategoryVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryVH {
            val holder = CategoryVH(LayoutInflater.from(parent.context).inflate(R.layout.item_on_boarding_category, parent, false))
            // The spacing decoration is added once per created holder rather than on bind, so
            // recycled rows do not stack decorations.
            holder.recyclerView.addItemDecoration(LinearLayoutItemDecoration(AndroidUtil.dpToPx(parent.context, 3f)))
            return holder
        }

        override fun getItemCount(): Int = config.sectiongroups.size

        override fun onBindViewHolder(holder: CategoryVH, position: Int) {
            holder.bindCategory(config.sectiongroups[position], selectCallback)
        }
    }

    class CategoryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title by bindView<FLTextView>(R.id.title)
        private val desc by bindView<FLTextView>(R.id.desc)
        private val selectAll by bindView<SelectAllButton>(R.id.select_all)
        val recyclerView by bindView<RecyclerView>(R.id.recycler_view)

        /**
         * A new SectionAdapter is built on each bind, so the tiles always reflect the group now
         * shown.
         */
        fun bindCategory(category: FirstRunSectionGroup, selectCallback: () -> Unit) {
            recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            // Per-tile callback: refresh the select-all look from the group's titled sections,
            // then let the outer view recount.
            val adapter = SectionAdapter(category.sections) {
                selectAll.updateBackground(category.sections.filter { it.title.isNotEmpty() }.firstOrNull { !it.isSelected } == null)
                selectCallback.invoke()
            }
            recyclerView.adapter = adapter
            title.text = category.title
            title.typeface = FlipboardManager.instance.titleTypeface
            val t1 = category.sections.firstOrNull()?.title ?: ""
            // min(size - 1, 1) uses the second title when there is one and falls back to the
            // first. An empty section list gives an empty title.
            val t2 = category.sections.getOrNull(min(category.sections.size - 1, 1))?.title ?: ""
            // The count includes untitled More tiles. Example: three sections give the
            // R.string.three text; zero or more than ten give R.string.more.
            val num = getNumberString(category.sections.size, itemView.context)
            val format = itemView.context.resources.getString(R.string.on_boarding_category_desc)
            desc.text = String.format(format, t1, t2, num)
            // The button looks selected only when every titled section is selected.
            selectAll.updateBackground(category.sections.filter { it.title.isNotEmpty() }.firstOrNull { !it.isSelected } == null)
            selectAll.setOnClickListener {
                // select is true when all titled sections are already on, and the click then
                // clears them all; otherwise it turns them all on. Example: two of three picked
                // means all three become selected.
                val select = category.sections.filter { it.title.isNotEmpty() }.firstOrNull { !it.isSelected } == null
                selectAll.updateBackground(!select)
                category.sections.filter { it.title.isNotEmpty() }.forEach {
                    it.isSelected = !select
                }
                // Redraws all tiles without animation, because SectionVH binds the check state
                // with animated false.
                adapter.notifyDataSetChanged()
                selectCallback.invoke()
            }
        }
    }

    /**
     * Untitled sections become image-only More tiles with no click handler; titled ones become
     * selectable OnBoardingSectionViews.
     */
    class SectionAdapter(private val sections: List<ChinaFirstRunSection>, private val selectCallback: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val SECTION_TYPE = 0x01
        private val MORE_TYPE = 0x02
        override fun getItemViewType(position: Int): Int {
            return if (sections[position].title.isNotEmpty()) SECTION_TYPE else MORE_TYPE
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder){
                is SectionVH -> holder.bindSection(sections[position], position, selectCallback)
                is MoreVH -> holder.bindImage(sections[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == SECTION_TYPE) {
                val view = OnBoardingSectionView(parent.context)
                // Both kinds of tile are squares 40% of the screen width, for example 432 px on a
                // 1080 px screen.
                val length = (screenWidth * 0.4f).toInt()
                view.layoutParams = RecyclerView.LayoutParams(length, length)
                return SectionVH(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_section_more, parent, false)
                val width = (screenWidth * 0.4f).toInt()
                view.layoutParams = RecyclerView.LayoutParams(width, width)
                return MoreVH(view)
            }
        }

        override fun getItemCount(): Int  = sections.size
    }

    class SectionVH(val sectionView: OnBoardingSectionView) : RecyclerView.ViewHolder(sectionView){
        fun bindSection(section: ChinaFirstRunSection, position: Int, selectCallback: () -> Unit) {
            // Only the first tile in a group shows the excellent label; the else branch resets it
            // on recycled holders.
            if (position == 0){
                sectionView.excellent.visibility = View.VISIBLE
            } else {
                sectionView.excellent.visibility = View.GONE
            }
            sectionView.bindSection(section)
            sectionView.updateCheckState(section.isSelected, false)
            // Order matters: the check animates from the old state, then the model flips, and only
            // then does the callback run, because it reads isSelected to recount.
            sectionView.setOnClickListener {
                val select = section.isSelected
                sectionView.updateCheckState(!select, true)
                section.isSelected = !select
                selectCallback.invoke()
            }
        }

    }

    /**
     * Shows only the section's cover image and never changes selection.
     */
    class MoreVH(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val cover by bindView<ImageView>(R.id.cover)
        fun bindImage(section: ChinaFirstRunSection) {
            Load.with(itemView.context).load(section.imageURL).into(cover)
        }
    }
}

/**
 * Maps 1 to 10 to their string resources; any other value, including 0, gives R.string.more.
 */
fun getNumberString(i:Int, context:Context) : String{
    val result = when(i){
        1->context.getString(R.string.one)
        2->context.getString(R.string.two)
        3->context.getString(R.string.three)
        4->context.getString(R.string.four)
        5->context.getString(R.string.five)
        6->context.getString(R.string.six)
        7->context.getString(R.string.seven)
        8->context.getString(R.string.eight)
        9->context.getString(R.string.nine)
        10->context.getString(R.string.ten)
        else->context.getString(R.string.more)
    }
    return result
}
