/*
 * Shows the followings list. It gets a FollowSectionViewModel in onCreate, attaches a
 * FollowRecyclerAdapter in onViewCreated, and reloads through loadFollowing when the page resumes,
 * when an UpdateRecommendPageKey event arrives, or when a follow-state sync succeeds. It registers
 * with the default EventBus in onCreate and unregisters in onDestroy, so both subscribers get
 * events on the main thread for the fragment's whole lifetime. Each load passes the current
 * pageNumber to the view model and hands non-null responses to the adapter.
 */
package flipboard.gui.followings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.activities.FlipboardPageFragment
import flipboard.cn.R
import flipboard.gui.followings.viewHolder.UpdateRecommendPageKey
import flipboard.model.SectionFollowStateSyncedToServerSucceedEvent
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.registerSubscriber
import flipboard.viewmodel.FollowSectionViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowSectionFragment : FlipboardPageFragment() {

    private val followingRecyclerView by bindView<RecyclerView>(R.id.rv_followings)
    lateinit var followSectionViewModel: FollowSectionViewModel
    private val log = Log.create("FollowSectionFragment", FlipboardUtil.isCdnLogEnabled())
    private val adapter = FollowRecyclerAdapter()

    /**
     * Starts at 1 and only grows, by one for each UpdateRecommendPageKey event; nothing in this
     * fragment resets it.
     */
    private var pageNumber = 1

    override fun onResumeFlip(isActivated: Boolean) {
        super.onResumeFlip(isActivated)
        log.info("onPageEnter")
        loadFollowing()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        followSectionViewModel = ViewModelProviders.of(this).get(FollowSectionViewModel::class.java)
        EventBus.getDefault().registerSubscriber(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (followingRecyclerView.adapter != null) {
            followingRecyclerView.adapter = null
        }
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateRecommendPageKey(event: UpdateRecommendPageKey){
        // The counter rises before the reload, so after the first event the request asks for page
        // 2 instead of 1.
        pageNumber ++
        loadFollowing()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        followingRecyclerView.adapter = adapter
        followingRecyclerView.layoutManager = LinearLayoutManager(view.context)
    }

    private fun loadFollowing() {
        // Each call passes a new Observer with this fragment as owner, and every non-null response
        // it gets replaces all the adapter's rows.
        followSectionViewModel.observerFollowingData(this, pageNumber, Observer {
            if (it != null) adapter.updateFromResponse(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.follow_section_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowStateSyncToServerSucceed(event: SectionFollowStateSyncedToServerSucceedEvent) {
        loadFollowing()
    }
}
