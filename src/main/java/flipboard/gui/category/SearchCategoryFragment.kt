/*
 * Shows the default section list as a vertical column of category tabs paired with a pager of
 * CategoryFragment pages, opening on the category whose title was passed in. newInstance stores
 * that title in the arguments, and onCreateView reads it into categoryTitle. onViewCreated links
 * the tab layout to the pager, logs an enter event and starts fetchData. fetchData builds one page
 * per category, sets the tab titles and adapter, selects the requested category, and then caches
 * each category's publishers and topics. The request is cancelled in onDestroyView, and onDestroy
 * logs the matching exit event.
 */
package flipboard.gui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.app.R.id
import flipboard.cn.R
import flipboard.gui.view.NoScrollViewPager
import flipboard.gui.view.verticlerowtablayout.VerticleRowTabLayout
import flipboard.gui.view.verticlerowtablayout.setupWithViewPager
import flipboard.model.SectionList
import flipboard.service.FlapClient
import flipboard.service.SectionInfoProvider
import flipboard.toolbox.usage.UsageEvent
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SearchCategoryFragment: FlipboardPageFragment() {
    /**
     * Title of the category to open; "" when no title was passed. It is set in onCreateView,
     * before fetchData's callback compares against it.
     */
    private var categoryTitle: String = ""
    /**
     * Pending section list request, kept so onDestroyView can unsubscribe it.
     */
    private var subscription: Subscription? = null

    companion object {
        /**
         * A null name is stored as given, and onCreateView reads it back as "".
         */
        fun newInstance(name: String?): SearchCategoryFragment {
            val fragment = SearchCategoryFragment()
            val arg = Bundle()
            arg.putString("extra_category", name)
            fragment.arguments = arg
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        categoryTitle = arguments?.getString("extra_category") ?: ""
        return inflater.inflate(R.layout.fragment_search_category, null)
    }

    private fun fetchData() {
        // Results are observed on the main thread because the callback touches views and sets the
        // pager adapter. Errors only print their stack trace, and a null response leaves the pager
        // without pages.
        subscription = FlapClient.getDefaultSectionList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ categoryGroups ->
                if (categoryGroups != null) {
                    // One CategoryFragment per category, in category order, so page n matches tab
                    // n and categories[n].
                    val fragments: MutableList<CategoryFragment> = mutableListOf()
                    categoryGroups.categories.forEach {
                        val fragment = CategoryFragment.newInstance(it)
                        fragments.add(fragment)
                    }
                    requireView().findViewById<VerticleRowTabLayout>(R.id.tab_layout_vertical).setTabTitles(categoryGroups.categories.map { it.title })
                    requireView().findViewById<NoScrollViewPager>(R.id.view_pager).adapter = CategoryAdapter(
                        childFragmentManager,
                        categoryGroups,
                        fragments)
                    // Selects the page by index; the tab layout is then selected by the same title
                    // in a separate call.
                    selectCategory(categoryGroups)
                    requireView().findViewById<VerticleRowTabLayout>(R.id.tab_layout_vertical)
                        .setSelectByTitle(categoryTitle)

                    // 缓存每个分类下publishers和topics的section信息
                    categoryGroups.categories
                        .map { category ->
                            val publishers = category.publishers ?: emptyList()
                            // A null publishers or topics list counts as empty, so each category
                            // yields its publishers followed by its topics; for example, 2
                            // publishers and 3 topics give 5 entries.
                            val topics = category.topics ?: emptyList()
                            val sections = publishers.toMutableList()
                            sections.addAll(topics)
                            sections
                        }
                        .forEach { sectionInfos ->
                            SectionInfoProvider.updateSectionInfoCache(sectionInfos)
                        }
                }
            }, { it.printStackTrace() })
    }

    private fun selectCategory(categoryGroup: SectionList) {
        // indexOfFirst gives -1 when no category title equals categoryTitle, and that index goes
        // to the pager unchanged.
        val index = categoryGroup.categories.indexOfFirst { it.title.equals(categoryTitle) }
        val viewPager = requireView().findViewById<NoScrollViewPager>(R.id.view_pager)
        viewPager.currentItem = index
    }

    /**
     * Pager adapter over the prebuilt fragments and the category list. getCount uses the
     * categories and getItem indexes fragments, so both lists must have the same size and order.
     */
    class CategoryAdapter(private val fragmentManager: FragmentManager, private val categoryGroup: SectionList, private val fragments: MutableList<CategoryFragment> ):
        FragmentPagerAdapter(fragmentManager) {
        /**
         * Replaces the base removal. The page's fragment is hidden in its own transaction instead,
         * so it stays attached and keeps its state after it leaves the pager.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // 只隐藏fragment，不销毁
            val fragment = fragments[position]
            fragmentManager.run {
                beginTransaction().hide(fragment).commit()
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The base call adds or reattaches the fragment, and the show then undoes any hide
            // left by destroyItem.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragmentManager.beginTransaction()
                .show(fragment)
                .commit()
            return fragment
        }

        override fun getPageTitle(position: Int): String? {
            return  categoryGroup.categories[position].title
        }
        override fun getCount() = categoryGroup.categories.size

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    /**
     * Cancels the request before the view goes away, because its callback calls requireView.
     */
    override fun onDestroyView() {
        subscription?.unsubscribe()
        subscription = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Exit event for the glossary category, paired with the enter event sent from
        // onViewCreated.
        UsageEvent.create(
            UsageEvent.EventAction.exit,
            UsageEvent.EventCategory.glossary
        ).submit()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<NoScrollViewPager>(R.id.view_pager)
        val tabLayout = view.findViewById<VerticleRowTabLayout>(R.id.tab_layout_vertical)
        // The tabs are linked here, before fetchData supplies the adapter and titles.
        setupWithViewPager(pager, tabLayout)

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.glossary)
            .set(UsageEvent.CommonEventData.nav_from, "search")
            .submit()

        fetchData()
    }
}
