/*
 * Shows a grid of section tiles. On view creation it fetches table-of-contents clusters on an IO
 * thread, wraps each one in a Section and shows the list on the main thread. It also observes the
 * current user: when the user's sections change, it replaces the grid with them and requests a
 * non-refresh update for them. Pull-to-refresh requests a refresh update for the sections shown
 * now, and a delayed callback hides the spinner. onCreateView registers the subscription and
 * observer that onDestroyView cancels and removes, and tapping a tile routes to login, the topic
 * picker or the section itself.
 */
package flipboard.gui.personal

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import flipboard.activities.ContentDrawerActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.ServiceLoginActivity
import flipboard.cn.R
import flipboard.gui.FLDynamicGridView
import flipboard.model.TocSection
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User
import flipboard.toolbox.Observer
import flipboard.toolbox.rx.OneByOne
import flipboard.toolbox.rx.SubscriberAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TocClusterFragment : FlipboardPageFragment(), Observer<User, User.Message, Any>, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var gridView: FLDynamicGridView
    /**
     * The last list passed to showSections, from either the cluster fetch or a user change. It is
     * null until one of them arrives, and then requestUpdate adds no sections.
     */
    var sections: List<Section>? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var clusterSubscription: Subscription? = null

    override fun onResumeFlip(ignoredAlreadyResumed: Boolean) {
        super.onResumeFlip(ignoredAlreadyResumed)

        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.toc)
                .set(UsageEvent.CommonEventData.type, "clusters")
                .submit()
    }

    /**
     * Messages other than SECTIONS_CHANGED are ignored. The grid work is posted through
     * runOnMainThread because it touches views.
     */
    override fun onChanged(user: User, message: User.Message, arg: Any?) {
        if (message == User.Message.SECTIONS_CHANGED) {
            FlipboardManager.instance.runOnMainThread {
                val list: List<Section> = user.sections
                showSections(list)
                // Passes false here, while pull-to-refresh passes true for the same request path.
                requestUpdate(false)
            }
        }
    }

    fun showSections(sections: List<Section>) {
        this.sections = sections
        gridView.setItems(sections)
    }

    /**
     * isRefreshing is read on the calling thread, and the reset is posted only when the spinner is
     * showing.
     */
    fun stopRefreshing() {
        if (swipeRefreshLayout.isRefreshing) {
            FlipboardManager.instance.runOnMainThread { swipeRefreshLayout.isRefreshing = false }
        }
    }

    /**
     * Builds one request for the current user with an item limit of 2 and adds every section now
     * shown, each with a null second argument. The 800 ms hide is posted before enqueue, so it
     * does not wait for the update to finish.
     */
    fun requestUpdate(refreshFlag: Boolean) {
        val fm = FlipboardManager.instance
        val updateRequest = fm.createUpdateRequest(fm.user, refreshFlag)
        updateRequest.setItemLimit(2)
        // Copied into a local so the null check smart-casts the mutable property.
        val sections = sections
        if (sections != null) {
            for (section in sections) {
                updateRequest.addSection(section, null)
            }
        }
        // hide the refresh indicator shortly after the update has been requested
        FlipboardManager.instance.postToMainDelayed(800) { stopRefreshing() }
        updateRequest.enqueue()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = View.inflate(inflater.context, R.layout.toc_grid_fragment, null)
        swipeRefreshLayout = view.findViewById<View>(R.id.swipe_container) as SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.brand_red)
        swipeRefreshLayout.setOnRefreshListener(this)
        gridView = view.findViewById<View>(R.id.left_drawer_toc_grid) as FLDynamicGridView
        gridView.setViewAdapter(TocViewAdapter())

        val client = FlapClient.getClient()
        // The response is mapped to its tocClusters list. OneByOne is lifted to turn that list
        // into single TocSection items, each wrapped in a Section. toList then gathers them back
        // into one list, so the grid receives every tile at once.
        clusterSubscription = client.getTocClusters()
                .subscribeOn(Schedulers.io())
                .map<List<TocSection?>?> { tocClusterResponse -> tocClusterResponse.tocClusters }
                .lift(OneByOne<TocSection>())
                .map<Section> { tocSection -> Section(tocSection) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SubscriberAdapter<List<Section>>() {
                    // toList emits once, so this replaces the shown sections a single time per
                    // fetch; a later SECTIONS_CHANGED replaces them again.
                    override fun onNext(sections: List<Section>) {
                        showSections(sections)

                    }

                })

        // Paired with removeObserver in onDestroyView, so onChanged only runs while the grid view
        // exists.
        FlipboardManager.instance.user.addObserver(this)
        return view
    }

    override fun onRefresh() {
        requestUpdate(true)
    }

    override fun onDestroyView() {
        // Unsubscribing keeps a late fetch result from calling showSections on the view being torn
        // down.
        clusterSubscription?.unsubscribe()
        clusterSubscription = null
        FlipboardManager.instance.user.removeObserver(this)
        super.onDestroyView()
    }

    internal inner class TocViewAdapter : FLDynamicGridView.ViewAdapter {
        /**
         * Placeholder backgrounds cycle by position, for example position 5 gives 5 % 4 = 1, the
         * green gradient.
         */
        val tileGradients = intArrayOf(R.drawable.tile_gradient_blue, R.drawable.tile_gradient_green,
                R.drawable.tile_gradient_teal, R.drawable.tile_gradient_purple)

        private fun getTileGradient(position: Int): Int {
            return tileGradients[position % tileGradients.size]
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        override fun getItemViewType(item: Any): Int {
            return 0
        }

        /**
         * Reused tiles have their image reset before rebinding, so a recycled tile does not keep
         * the previous section's image.
         */
        override fun getView(position: Int, item: Any, reuse: View?, parent: ViewGroup): View {
            val section = item as Section
            val tile: TocGridTile
            if (reuse == null) {
                tile = View.inflate(activity, R.layout.left_drawer_toc_grid_tile, null) as TocGridTile
            } else {
                tile = reuse as TocGridTile
                tile.image.reset()
            }
            tile.placeholderImageRes = getTileGradient(position)
            tile.setSection(section)
            return tile
        }

        /**
         * Returning false here, together with the empty onDrop, keeps the tile order fixed.
         */
        override fun canDrag(item: Any): Boolean {
            return false
        }

        /**
         * Placeholder sections open login for their content service, and the synthetic
         * topic-picker id opens the picker. Other sections open according to the root screen
         * style: TAB through ActivityUtil, TOC through the host activity, which must then be a
         * ContentDrawerActivity for the cast. Any other style does nothing.
         */
        override fun onItemClick(item: Any, clickedView: View) {
            if (activity != null) {
                val section = item as Section
                if (section.isPlaceHolder) {
                    val loginIntent = Intent(activity, ServiceLoginActivity::class.java)
                    loginIntent.putExtra("service", section.contentService)
                    loginIntent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSocialPane")
                    startActivity(loginIntent)
                } else if (section.sectionId != null && section.sectionId == "synthetic/topicPicker") {
                    ActivityUtil.openInAppPicker(clickedView.context, true, "toc_all")
                } else {
                    val style = FlipboardManager.instance.getRootScreenStyle()
                    if (style == FlipboardManager.RootScreenStyle.TAB) {
                        ActivityUtil.openSection(clickedView.context, section, "toc")
                    } else if (style == FlipboardManager.RootScreenStyle.TOC) {
                        (activity as ContentDrawerActivity).openSection(section, "contentGuide")
                    }
                }
            }
        }

        override fun onDrop(dragPosition: Int, dragItem: Any, dropPosition: Int, dropItem: Any?) {
            // disable dragging
        }
    }
}
