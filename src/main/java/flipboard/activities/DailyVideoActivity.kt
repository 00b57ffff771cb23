/*
 * Shows a vertical list of daily videos fetched through DailyVideoViewModel and reports usage
 * events when the page is entered and left. onCreate obtains the view model before setupViews and
 * reloadVideos, because reloading reads it. Each reload turns the pull-to-refresh spinner on, asks
 * the view model to fetch with a Runnable that turns the spinner off, and observes the returned
 * LiveData to replace the adapter's items. Reloads happen at start, on a pull-to-refresh and on
 * every emission of the view model's loading LiveData.
 */
package flipboard.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.bindView
import flipboard.cn.R
import flipboard.gui.dailyvideo.DailyVideoAdapter
import flipboard.model.DailyVideoResult
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.viewmodel.DailyVideoViewModel

/**
 * Page to watch daily videos.
 */
class DailyVideoActivity : FlipboardActivity() {

    /**
     * bindView looks views up lazily, so these properties are usable only after setContentView in
     * onCreate.
     */
    private val titleTextView: TextView by bindView(R.id.title)
    private val refreshLayout: SwipeRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    /**
     * Created once with the activity and reused across reloads; each successful fetch replaces its
     * items through setItems.
     */
    private val adapter = DailyVideoAdapter()

    /**
     * Nullable, and every access uses a safe call, so all uses before onCreate do nothing.
     */
    private var viewModel: DailyVideoViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(DailyVideoViewModel::class.java)
        setContentView(R.layout.activity_daily_video)
        setupViews()
        reloadVideos()

        // report entering the section
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set("remote_id", "default_recvideo")
            .submit()
        // Any value from loading triggers a full reload, whatever it contains; if loading already
        // holds a value, LiveData delivers it once the activity starts.
        viewModel?.loading?.observe(this, Observer {
            reloadVideos()
        })
    }

    /**
     * The exit event reports the adapter's current item count and the view model's play and
     * video-id counts, each falling back to 0 when there is no view model.
     */
    override fun onDestroy() {
        super.onDestroy()
        // report exit section and items
        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
            .set("remote_id", "default_recvideo")
            .set("number_items", adapter.itemCount)
            .set("tap_count", viewModel?.playCount ?: 0)
            .set("view_count", viewModel?.videoIdCount ?: 0)
            .submit()
    }

    private fun reloadVideos() {
        refreshLayout.isRefreshing = true
        // Each call observes a fresh LiveData tied to this activity's lifecycle, and the Runnable
        // passed in is what clears the spinner.
        viewModel?.fetchDailyVideo(Runnable { refreshLayout.isRefreshing = false })?.observe(this, Observer<DailyVideoResult?> { dailyVideoResult ->
            if (dailyVideoResult?.videos != null) {
                adapter.setItems(dailyVideoResult.videos!!)
                // After new items arrive, the list scrolls back to the first video.
                recyclerView.smoothScrollToPosition(0)
            }
        })
    }

    private fun setupViews() {
        val backView = findViewById<View>(R.id.back)
        backView.setOnClickListener {
            finish()
        }
        // The page title comes from the shared configuration rather than from a resource.
        titleTextView.text = FlipboardManager.instance.configSetting.DailyVideoTitle
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener {
            reloadVideos()
        }
    }

    /**
     * Keeps a black status bar for the video page.
     */
    override fun getStatusBarColor(): Int = Color.BLACK

    fun isFullscreen(): Boolean = false

    override fun getPageName(): String = "daily_video"
}
