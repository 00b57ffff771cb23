/*
 * Shows a section's items as text: it looks up the section whose id comes from the fragment
 * arguments, listens to it, and writes each item's string form into a text view whenever an update
 * ends. newInstance packs the arguments, and onCreateView reads them back, resolves the section
 * and registers the observer. onViewCreated wires the back button and starts the first fetch.
 * Results come back through the observer to onSectionMessage. onDestroyView removes the observer,
 * so it is added and removed once per view lifecycle.
 */
package flipboard.gui.collector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardPageFragment
import flipboard.app.R.id
import flipboard.cn.R
import flipboard.event.FollowUserInterface
import flipboard.io.NetworkManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.JavaUtil
import flipboard.toolbox.Observer
import flipboard.util.FlipboardUtil
import flipboard.util.share.SocialHelper

class CollectorFragment : FlipboardPageFragment(), FollowUserInterface {

    companion object {
        /**
         * The keys written here must match the literal keys read back in onCreateView.
         */
        fun newInstance(sectionId: String, from: String, hideHeader: Boolean): CollectorFragment {
            val fragment = CollectorFragment()
            val args = Bundle()
            args.putString("extra_section_id", sectionId)
            args.putString("source", from)
            args.putBoolean("extra.hide.header", hideHeader)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null if no arguments were given or the user has no section with that id.
     */
    private var section: Section? = null
    /**
     * Set only when a section was found, which is why onDestroyView checks isInitialized first.
     */
    private lateinit var sectionObserver: Observer<Section, Section.Message, Any>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var sectionId: String? = null
        val arguments = arguments
        if (arguments != null) {
            sectionId = arguments.getString("extra_section_id")
        }
        section = FlipboardManager.instance.user.getSectionById(sectionId)
        // The local copy shadows the mutable field so that Kotlin can smart-cast it to non-null in
        // the block below.
        val section = section
        if (section != null) {
            // With no arguments bundle the header is not hidden (false).
            section.hideHeaderTemporarily = arguments?.getBoolean("extra.hide.header") ?: false

            section.frozenForLoadMore = false
            // The observer is kept in a field and added to the section. It is removed again in
            // onDestroyView, so the section does not keep this fragment alive.
            sectionObserver = object : Observer<Section, Section.Message, Any> {
                override fun onChanged(section: Section?, message: Section.Message?, o: Any?) {
                    this@CollectorFragment.onSectionMessage(message, o)
                }
            }
            section.addObserver(sectionObserver)

            // Portrait is locked only when both hold: shouldShowLauncherIcon returns false and the
            // device is on Wi-Fi. The !! throws if no flipboardActivity is attached.
            if (!FlipboardUtil.shouldShowLauncherIcon()) {
                val networkManager = NetworkManager.instance
                if (networkManager.isOnWifi()) {
                    flipboardActivity!!.lockActivityOrientationPortrait()
                }
            }

            // The dialog needs the config flag and a company account id on the section's service.
            // Usage is counted whenever that id is non-null, even when canFollowService rejects
            // the dialog.
            with(SocialHelper.flipboardManager) {
                if (this.configSetting.enableFollowFlipboardOnServiceDialog) {
                    val sectionService = this.getConfigService(section.contentService)
                    sectionService.flipboardCompanyAccountUserId?.let {
                        if (SocialHelper.canFollowService(sectionService, false)) {
                            SocialHelper.showFollowFlipboardDialog(flipboardActivity, sectionService, false)
                        }
                        SocialHelper.incrementServiceUsage(sectionService.id)
                    }
                }
            }
        }
        // The view is still inflated and returned after finish(), so onViewCreated runs and simply
        // skips fetchNew while section is null.
        if (section == null) {
            activity?.finish()
        }

        return inflater.inflate(R.layout.collector_fragment_layout, null)
    }

    override fun onDestroyView() {
        if (::sectionObserver.isInitialized) {
            section?.removeObserver(sectionObserver)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click is reported to Tracker before the activity closes.
        requireView().findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            Tracker.onClick(it)
            activity?.finish()
        }

        // Pulling down only clears the spinner. Content changes arrive through the observer.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing  = false
        }

        // Its results come back as END_UPDATE messages to onSectionMessage.
        section?.fetchNew(false)
    }

    /**
     * View updates are posted with runOnMainThread rather than done directly in this callback.
     */
    fun onSectionMessage(message: Section.Message?, o: Any?) {
        when (message) {
            Section.Message.END_UPDATE -> {
                section?.let {
                    if (it.hasItems()) {
                        JavaUtil.getBoolean(o as Map<String, Any>, "refresh", false)
                        SocialHelper.flipboardManager.runOnMainThread{
                            // The field is read when the posted block runs, so it uses the items
                            // present at that moment. For items A and B the text becomes "A\nB\n".
                            section?.items?.let {
                                val sb= StringBuilder()
                                for(item in it) {
                                    sb.append(item.toString())
                                    sb.append("\n")
                                }
                                // If the view is gone before the block runs, the ?. chain leaves
                                // everything untouched.
                                view?.findViewById<TextView>(R.id.tv_name)?.text="${sb.toString()}"
                            }
                        }
                    }
                }
            }
            Section.Message.IN_PROGRESS -> SocialHelper.flipboardManager.runOnMainThread{

            }
            else -> {
            }
        }
    }


}
