/*
 * Shows every category of the default section list as a ViewPager page beside a vertical tab
 * strip, opening on the category named by the "extra_category" intent extra. onCreate wires the
 * toolbar, tabs and feedback button, logs an enter event, and calls fetchData last. The list
 * arrives on the main thread; it then builds one fragment and one title per category, sets the
 * adapter, and selects the target tab. It also pushes each category's publishers and topics into
 * SectionInfoProvider's cache. onDestroy logs the exit and cancels the request.
 */
package flipboard.gui.category

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.bindView
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.view.verticlerowtablayout.VerticleRowTabLayout
import flipboard.gui.view.verticlerowtablayout.setupWithViewPager
import flipboard.model.SectionList
import flipboard.service.FlapClient
import flipboard.service.SectionInfoProvider
import flipboard.toolbox.usage.UsageEvent
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription
import rx.functions.Action1

class CategoryActivity : FlipboardActivity() {

    private val toolbarDelegate = bindView<FLToolbar>(R.id.toolbar)
    private val viewPagerDelegate = bindView<ViewPager>(R.id.view_pager)
    private val targetCategoryLazy = lazy { intent.getStringExtra("extra_category") }
    /**
     * Kept so onDestroy can cancel a pending request before it touches views of a destroyed
     * activity.
     */
    private var sectionListSubscription: Subscription? = null

    val toolbar: FLToolbar by toolbarDelegate
    val viewPager: ViewPager by viewPagerDelegate
    private val targetCategory: String
        get() = targetCategoryLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        useDefaultToolbar = false
        setSupportActionBar(toolbar)
        toolbar.title = "全部分类"
        // Tabs are linked before any adapter exists; their titles are filled in later by
        // fetchData.
        setupWithViewPager(viewPager, findViewById<VerticleRowTabLayout>(R.id.tab_layout_vertical))

        findViewById<View>(R.id.action_recommend).setOnClickListener {
            showFeedbackDialog()
        }

        val source = intent.getStringExtra("source")
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.glossary)
                .set(UsageEvent.CommonEventData.nav_from, source)
                .submit()

        fetchData()
    }

    override fun onDestroy() {
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.glossary).submit()
        sectionListSubscription?.unsubscribe()
        super.onDestroy()
    }

    override fun getActivityName(): String = "category_activity"

    private fun showFeedbackDialog() {
        supportFragmentManager.beginTransaction().add(FeedbackDialog(), "feedback").commit()
    }

    private fun fetchData() {
        // Errors are only printed, which leaves the pager empty.
        sectionListSubscription = FlapClient.getDefaultSectionList().observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<SectionList> { sectionList ->
            if (sectionList != null) {
                // Fragments are created up front in category order, so an index here matches the
                // adapter's position.
                val fragments = sectionList.categories.map { CategoryFragment.newInstance(it) }.toMutableList()
                val titleList = sectionList.categories.map { it.title }
                findViewById<VerticleRowTabLayout>(R.id.tab_layout_vertical).setTabTitles(titleList)
                viewPager.adapter = CategoryAdapter(supportFragmentManager, sectionList, fragments)
                selectCategoryTab(sectionList)
                findViewById<VerticleRowTabLayout>(R.id.tab_layout_vertical).setSelectByTitle(targetCategory)
                sectionList.categories
                        .map { category ->
                            val publishers = category.publishers ?: emptyList()
                            val topics = category.topics ?: emptyList()
                            val sectionInfos = publishers.toMutableList()
                            sectionInfos.addAll(topics)
                            sectionInfos
                        }
                        .forEach {
                            SectionInfoProvider.updateSectionInfoCache(it)
                        }

            }
        }, Action1<Throwable> { it.printStackTrace() })
    }

    private fun selectCategoryTab(sectionList: SectionList) {
        // indexOfFirst gives -1 when no title matches, and ViewPager clamps that to the first
        // page.
        val targetIndex = sectionList.categories.indexOfFirst { it.title == targetCategory }
        viewPager.currentItem = targetIndex
    }

    /**
     * Page count comes from the categories, which matches the fragment list built from the same
     * categories.
     */
    class CategoryAdapter(private val fragmentManager: FragmentManager, private val categoryGroup: SectionList, private val fragments: List<CategoryFragment>) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return categoryGroup.categories.size
        }

        override fun getPageTitle(position: Int): String? {
            return categoryGroup.categories[position].title
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Shows the fragment again in case destroyItem hid it earlier.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return (super.instantiateItem(container, position) as Fragment).apply {
                this@CategoryAdapter.fragmentManager.beginTransaction().show(this).commit()
            }
        }

        /**
         * Does not call super, so pages scrolled away are hidden rather than detached and keep
         * their views.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val fragment = fragments[position]
            fragmentManager.beginTransaction().hide(fragment).commit()
        }
    }

    companion object
}
