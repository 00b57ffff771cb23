/*
 * Shows the first-run interest picker as a bottom-sheet view. The section groups from the
 * first-launch config are laid out as toggleable chips, and the submit button only accepts the
 * choice once the configured minimum is selected. Submitting, by the button or by dismissing the
 * sheet, turns each selected group's first section into a Section and passes them to the user's
 * updateSections. The view then waits on the EventBus for the sync success or failure event, and
 * either one ends onboarding by unregistering and posting OnBoardingEvent. Entry and exit are
 * logged as usage events, and a lifecycle callback keyed by the context's hash code logs entry
 * again when the activity resumes after login.
 */
package flipboard.gui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener

import flipboard.activities.FlipboardActivity
import flipboard.activities.LoginActivity
import flipboard.app.ActivityLifecycleMonitor
import flipboard.app.SimpleActivityLifeCycleCallbacks
import flipboard.cn.R
import flipboard.model.ChinaConfigFirstLaunch
import flipboard.model.FirstRunSectionGroup
import flipboard.model.SectionFollowStateSyncToServerFailedEvent
import flipboard.model.SectionFollowStateSyncedToServerSucceedEvent
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.audio.updateSections
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.registerSubscriber
import flipboard.util.sharedPreferences
import flipboard.util.FlipboardUtil
import flipboard.util.Log

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The context is cast to FlipboardActivity for the toast, the progress dialog and the bottom
 * sheet; only the toast uses a hard cast, the others are skipped when the cast fails.
 */
class OnBoardingSheetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val log = Log.getLog("OnBoardingSheetView", FlipboardUtil.isLoggingEnabled())
    private val flowLayout: FlowLayout by bindView(R.id.flow_layout)
    private val titleText: FLTextView by bindView(R.id.title)
    private val submitTextView: TextView by bindView(R.id.submit)
    /**
     * Read lazily, so the first-launch config is fetched from FlipboardManager only when the
     * adapter is first built in setupViews.
     */
    private val configFirstLaunch: ChinaConfigFirstLaunch by lazy { FlipboardManager.instance.chinaConfigFirstLaunch }
    private val adapter: SectionAdapter by lazy { SectionAdapter(configFirstLaunch.sectiongroups) }

    //这个根据 OnboardingSelectedCategoriesCountAtLeast 决定
    private val minCategories = FlipboardManager.instance.appConfig.OnboardingSelectedCategoriesCountAtLeast

    /** 记录 OnBoard Sheet 弹出的次数, 用来过滤老用户 */
    private val shownCount = sharedPreferences().getInt("pref.key.onboarding.shownn.count", 0)

    /**
     * Keeps selection state in two places: the selected list, which submission and the counters
     * read, and a Boolean tag on each item view, which decides what the next click does.
     */
    private class SectionAdapter(private val categoryList: List<FirstRunSectionGroup>) : BaseAdapter() {
        val selected = mutableListOf<FirstRunSectionGroup>()
        // Set by setupViews to refresh the submit button; it is invoked with the state the item
        // had before the click.
        var onSelectionChanged: ((isSelected: Boolean)->Unit)? = null

        override fun getItem(position: Int) = getSectionGroup(position)
        override fun getItemId(position: Int) = position.toLong()
        override fun getCount() = categoryList.size

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val context = parent.context
            val resources = context.resources

            val sectionGroup = categoryList[position]
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_on_boarding_sheet, parent, false)

            val title = view.findViewById<View>(R.id.title) as TextView
            title.text = sectionGroup.title

            view.setOnClickListener {
                val icon = view.findViewById<View>(R.id.icon) as ImageView

                // A view that has never been clicked has no tag, so null counts as not selected
                // and the first click selects it.
                val selected: Boolean = view.getTag(R.id.tagline) as Boolean? ?: false
                if (selected) {
                    this.selected.remove(sectionGroup)
                    icon.setImageResource(R.drawable.ic_add_red)

                    view.setBackgroundResource(R.color.gray_f5)
                    title.setTextColor(resources.getColor(R.color.gray_9D))
                } else {
                    this.selected.add(sectionGroup)
                    icon.setImageResource(R.drawable.ic_close)

                    view.setBackgroundResource(R.color.brand_red)
                    title.setTextColor(resources.getColor(R.color.white))

                    // 关注分类
                    UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.category)
                            .set("cat_name", sectionGroup.title)
                            .submit()
                }

                onSelectionChanged?.invoke(selected)
                // The tag is flipped only after the list and colours are updated, so the next
                // click takes the other branch.
                view.setTag(R.id.tagline, !selected)
            }
            return view
        }

        fun getSectionGroup(position: Int): FirstRunSectionGroup {
            return categoryList[position]
        }
    }


    fun logEnter() {
        // shownCount is the stored number of times the sheet was shown; zero marks a new user.
        val isNewUser = shownCount < 1
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.on_boarding)
                .set("is_new_user", isNewUser)
                .submit()

    }

    /**
     * Reports how the sheet was left, as done or existed, together with how many groups were
     * selected at that moment.
     */
    private fun logExit(type: String) {
        val isNewUser = shownCount < 1
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.on_boarding)
                .set("is_new_user", isNewUser)
                .set("cats_number", adapter.selected.size)
                .set("type", type)
                .submit()
    }

    /**
     * Registered only when the login button is pressed; when that activity resumes after login,
     * entry is logged again.
     */
    private val activityCallbacks = object : SimpleActivityLifeCycleCallbacks() {
        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            logEnter()
        }
    }

    /**
     * 如何优雅的 dismiss 这个 view
     */
    private val sheetDismissedListener = object: OnSheetDismissedListener {
        // Dismissing the sheet by hand submits whatever is selected, even below the minimum.
        override fun onDismissed(bottomSheetLayout: BottomSheetLayout) {
            submitSelection()
        }
    }

    /**
     * The layout must be inflated before setupViews binds its views; the EventBus registration
     * lets the subscriber methods below receive the sync results.
     */
    init {
        View.inflate(context, R.layout.on_boarding_sheet_view, this)
        setupViews()
        registerSheetListener()
        logEnter()
        EventBus.getDefault().registerSubscriber(this)
    }

    private fun setupViews() {
        adapter.onSelectionChanged = {
            updateSubmitButton()
        }
        flowLayout.setAdapter(adapter)
        adapter.notifyDataSetChanged()

        titleText.typeface = FlipboardManager.instance.typeface
        submitTextView.setOnClickListener {
            // Below the minimum the click only shows a toast naming the required count; at or
            // above it, it submits and logs a done exit.
            if (adapter.selected.size >= minCategories) {
                submitSelection()
                logExit("done")
            } else {
                FLToast.show(context as FlipboardActivity, "请至少关注${minCategories} 个兴趣")
            }
        }
        updateSubmitButton()

        // A stored successful login hides the login button.
        val isOnboardingSelected = sharedPreferences().getBoolean("pref.key.login.success", false)
        findViewById<View>(R.id.button_login).visibility = if (isOnboardingSelected)
            View.GONE
        else
            View.VISIBLE

        findViewById<View>(R.id.button_login).setOnClickListener {
            // Keyed by the context's hash code so onDetachedFromWindow can remove the same entry.
            ActivityLifecycleMonitor.callbacks
                    .put(context.hashCode(), activityCallbacks)

            context.startActivity(Intent(context, LoginActivity::class.java))
            logExit("existed")
        }
    }

    /**
     * For example, with a minimum of 3 and one group picked, the button is grey and shows the
     * count as 1/3; from the third pick on it turns brand red with the start text.
     */
    private fun updateSubmitButton() {
        if (adapter.selected.size >= minCategories) {
            val color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getColor(R.color.brand_red)
            } else {
                context.resources.getColor(R.color.brand_red)
            }
            submitTextView.setBackgroundColor(color)
            submitTextView.text = "选好了，开启首页"
        } else {
            submitTextView.setBackgroundColor(Color.parseColor("#DDDDDD"))
            submitTextView.text = "请至少选择${minCategories}个兴趣（${adapter.selected.size}/${minCategories}）"
        }
    }

    /**
     * With nothing selected, onboarding ends at once; otherwise a progress dialog is shown and the
     * end waits for a sync event handled by the subscribers below.
     */
    private fun submitSelection() {
        if (adapter.selected.isEmpty()) {
            finishOnboarding()
            unregisterSheetListener()
            return
        }

        (context as? FlipboardActivity)?.newProgressDialogParams()?.setMessage(R.string.building_your_flipboard)?.show()
        val sections = mutableListOf<Section>()
        adapter.selected.forEach {
            // Each group contributes only its first section.
            val section = Section(it.sections[0])
            sections.add(section)
        }

        val user = FlipboardManager.instance.user
        user.updateSections(sections, "")

        // Removing the dismiss listener here stops a later dismissal of the sheet from submitting
        // a second time.
        unregisterSheetListener()
    }

    /**
     * Success and failure are handled alike: either one ends onboarding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPutStateSuccess(event: SectionFollowStateSyncedToServerSucceedEvent) {
        finishOnboarding()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPutStateFailure(event: SectionFollowStateSyncToServerFailedEvent) {
        finishOnboarding()
    }

    /**
     * Unregistering before posting keeps this view from receiving further sync events once
     * OnBoardingEvent is sent.
     */
    private fun finishOnboarding() {
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().post(OnBoardingEvent())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the lifecycle callback stored by the login button under the same key.
        ActivityLifecycleMonitor.callbacks.remove(context.hashCode())
        // A sheet dismissed by hand waits, detached, for its sync event; one whose activity is
        // destroyed lets go of the event bus with it.
        if ((context as? Activity)?.isDestroyed == true) EventBus.getDefault().unregister(this)
    }

    private fun registerSheetListener() {
        (context as? FlipboardActivity)?.bottomSheetLayout?.addOnSheetDismissedListener(sheetDismissedListener)
    }

    private fun unregisterSheetListener() {
        (context as? FlipboardActivity)?.bottomSheetLayout?.removeOnSheetDismissedListener(sheetDismissedListener)
    }
}
