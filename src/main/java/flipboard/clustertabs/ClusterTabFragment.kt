/*
 * Shows a tabbed pager of sections: the user's cover stories section first, then one tab per
 * cluster fetched from the server. The view first shows cover stories alone. Once the cluster list
 * arrives, it swaps in a new pager adapter on the main thread and passes each section to the user
 * as transient. The fetch's subscription is kept so onDestroyView can unsubscribe it and drop any
 * result that arrives after the view is gone.
 */
package flipboard.clustertabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import butterknife.bindView
import flipboard.activities.FlipboardFragment
import flipboard.activities.MainActivity
import flipboard.cn.R
import flipboard.gui.tabs.SlidingTabLayout
import flipboard.model.TocSection
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.rx.OneByOne
import flipboard.toolbox.rx.SubscriberAdapter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ClusterTabFragment : FlipboardFragment() {
    private val viewPager: ViewPager by bindView(R.id.cluster_tab_pager)

    private val tabsView: SlidingTabLayout by bindView(R.id.cluster_sliding_tabs)

    private var clusterSubscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.cluster_tabs, container, false)
        // The profile button starts MainActivity from this fragment's context.
        view.findViewById<View>(R.id.cluster_profile_button).setOnClickListener {
            startActivity(Intent(context, MainActivity::class.java))
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val user = FlipboardManager.instance.user
        fun updateSectionListInUI(sectionList: List<Section>) {
            // Each update passes its sections to addTransientSection, so cover stories is passed
            // again on the second update.
            sectionList.forEach { user.addTransientSection(it) }
            val adapter = ClusterTabPager(childFragmentManager, sectionList)
            viewPager.adapter = adapter
            // The tab strip is bound to each new adapter so its tabs follow the replaced page
            // list.
            tabsView.setViewPager(1, viewPager, adapter)
        }

        updateSectionListInUI(listOf(FlipboardManager.instance.user.coverStoriesSection))
        // The request runs on the io scheduler. The lift splits the returned cluster list into
        // single TocSections, and each is wrapped as a Section. toList gathers them into one list,
        // delivered on the main thread.
        clusterSubscription = FlapClient.getClient().tocClusters
                .subscribeOn(Schedulers.io())
                .map { it.tocClusters }
                .lift(OneByOne<TocSection>())
                .map { Section(it) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SubscriberAdapter<List<Section>>() {
                    override fun onNext(t: List<Section>) {
                        // Cover stories is put in front so it stays at index 0 after the update.
                        val sections = mutableListOf(FlipboardManager.instance.user.coverStoriesSection)
                        sections.addAll(t)
                        updateSectionListInUI(sections)
                    }
                })
    }

    override fun onDestroyView() {
        clusterSubscription?.unsubscribe()
        clusterSubscription = null
        super.onDestroyView()

    }
}
