/*
 * Hosts a two-page onboarding flow in a flip container: one page picks category groups, the other
 * picks topics within the chosen groups. Both pickers report back through PickerController.
 * Checking enough groups adds or refreshes the second page, dropping below that removes it, and
 * the start button flips forward. submitSections checks the device date and the network, then
 * fetches onboarding data and hands the chosen sections to the hosting activity. pageStartTime and
 * the last seen page type feed the usage events sent on visibility changes and flips.
 */
package flipboard.gui.firstrun

import android.content.Context
import android.view.MotionEvent
import flipboard.activities.ChinaFirstRunActivity
import flipboard.app.FlipboardApplication
import flipboard.app.flipping.FlipTransitionViews
import flipboard.app.flipping.FlipUtil
import flipboard.app.flipping.FlippableChildWrapper
import flipboard.app.flipping.FlippingContainer
import flipboard.app.flipping.TextPageLoadMore
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialogFragment
import flipboard.io.NetworkManager
import flipboard.model.ChinaConfigFirstLaunch
import flipboard.model.ChinaFirstRunSection
import flipboard.model.FirstRunSectionGroup
import flipboard.model.OnBoarding
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.RegularUserFlow
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent

open class ChinaFirstRunView(context: Context) : FlipTransitionViews(context, FlipboardApplication.instance.flipMode()), PickerController {
    private var firstPicker: FirstPickerView? = null
    private var secondPicker: SecondPickerView? = null
    private lateinit var firstContainer: FlippingContainer
    private lateinit var secondContainer: FlippingContainer
    /**
     * Page type seen at the last logged flip. onFlipStarted compares against it to decide whether
     * to send exit and enter events.
     */
    private var lastPageType = currentPageType
    private var secondPickerShown: Boolean = false
    /**
     * Start time of the page now shown. It is reset by trackPageEntered and used for time-spent
     * reporting and for the activity's start time.
     */
    private var pageStartTime = 0L
    var flowFinished = false

    val currentPageType: PageType
        get() = when (currentPageIndex) {
            0 -> PageType.first_picker
            1 -> PageType.second_picker
            else -> PageType.first_picker
        }

    enum class PageType {
        first_picker,
        second_picker
    }

    init {
        turnPageEnabled = false
    }

    override fun onStartClicked() {
        tryFlipNext()
    }

    override fun submitSections(sections: List<ChinaFirstRunSection>) {
        // Does nothing unless the host is ChinaFirstRunActivity. The activity's start time is set
        // before any check, even when a check below stops the submit.
        val firstRunActivity = context as? ChinaFirstRunActivity ?: return
        firstRunActivity.startTime = pageStartTime
        // Each failed precondition shows a dialog and returns without fetching. An unset device
        // date is checked first, then a missing network connection.
        if (!FlipboardApplication.instance.isDateSet()) {
            with(FLAlertDialogFragment()) {
                setPositiveButton(R.string.ok_button)
                setMessageRes(R.string.date_not_set)
                show(firstRunActivity.supportFragmentManager, "date")
            }
            return
        }

        if (!NetworkManager.instance.isConnected()) {
            val message = firstRunActivity.getString(R.string.fl_account_login_failed_offline_message)
            with(FLAlertDialogFragment()) {
                setTitleRes(R.string.first_launch_failed_title)
                setMessage(message)
                setNegativeButton(R.string.ok_button)
                show(firstRunActivity.supportFragmentManager, "error")
            }
            return
        }

        // The progress dialog stays up while the request runs; the error path below is what
        // dismisses it.
        firstRunActivity.progressDialogBuilder().withMessage(R.string.building_your_flipboard).show()
        FlapClient.getInstance().fetchOnBoarding(object : ObserverAdapter<OnBoarding>() {
            override fun onNext(result: OnBoarding) {
                // A response with success false takes the same error path as a failed request. On
                // success, the full list and its size go to the activity.
                if (result.success) firstRunActivity.saveFirstRunSections(this@ChinaFirstRunView, sections, sections.size) else onError(null)
            }

            // A failed or unsuccessful request closes the progress and tells the user.
            override fun onError(e: Throwable?) {
                firstRunActivity.dismissProgressDialog()
                with(FLAlertDialogFragment()) {
                    setTitleRes(R.string.first_launch_failed_title)
                    setMessageRes(R.string.please_try_again_later)
                    setNegativeButton(R.string.ok_button)
                    show(firstRunActivity.supportFragmentManager, "error")
                }
            }
        })
    }

    override fun onSelectionChanged(hasEnoughSelected: Boolean, groups: List<FirstRunSectionGroup>) {
        if (hasEnoughSelected) {
            // Reuses an existing second page, so repeated calls only refresh its contents.
            this.showSecondPicker(groups)
        } else {
            if (secondPicker != null) {
                // Removing the page and nulling the field means a new SecondPickerView is built
                // the next time enough groups are checked.
                removeFlippableView(secondPicker!!)
            }
            secondPicker = null
        }
    }

    interface OnSelectStateListener {
        fun onStateChanged(hasEnoughSelected: Boolean)
    }

    fun showConfig(config: ChinaConfigFirstLaunch?) {
        // A null config shows nothing.
        if (config != null) {
            if (RegularUserFlow.isRegularUser()) {
                val selected = RegularUserFlow.getSelectedGroupIndexes()
                // A returning user with at least two saved group indexes skips the first page.
                // Each saved index must lie within config.sectiongroups, which is read directly by
                // index.
                if (selected.size >= 2) {
                    val groups = ArrayList<FirstRunSectionGroup>()
                    for (index in selected) {
                        groups.add(config.sectiongroups[index])
                    }

                    showSecondPicker(groups)
                } else {
                    showFirstPicker(config)
                }
            } else {
                showFirstPicker(config)
            }
        }
    }

    private fun showFirstPicker(config: ChinaConfigFirstLaunch) {
        val pickerView = FirstPickerView(context)
        firstPicker = pickerView
        pickerView.config = config
        // Set before the groups are loaded. It restyles the start button and enables it only when
        // two or more groups are checked, then forwards the selection to the controller.
        pickerView.categoryList.listener = object : ChinaFirstRunView.OnSelectStateListener {
            override fun onStateChanged(hasEnoughSelected: Boolean) {
                pickerView.startButton.setBackgroundResource(if (hasEnoughSelected) R.drawable.rect_red_selector else R.drawable.rect_gray_selector)
                pickerView.startButton.isEnabled = hasEnoughSelected
                if (hasEnoughSelected) {
                    pickerView.startButton.text = pickerView.resources.getString(R.string.on_boarding_picker_first_start_button_active)
                } else {
                    pickerView.startButton.text = pickerView.resources.getString(R.string.on_boarding_picker_first_start_button)
                }
                // pickerController is assigned below, after this listener is set. The ?. call
                // makes any change before then a no-op for the controller.
                pickerView.pickerController?.onSelectionChanged(hasEnoughSelected, pickerView.categoryList.selectedGroup)
            }
        }
        // Replaces the list rather than appending to it, then refreshes the whole list.
        pickerView.categoryList.groups.clear()
        pickerView.categoryList.groups.addAll(config.sectiongroups)
        pickerView.categoryList.adapter!!.notifyDataSetChanged()
        pickerView.pickerController = this
        firstContainer = addFlippableView(-1, FlippableChildWrapper(pickerView), null)
        firstContainer.addVisibilityListener(object : FlippingContainer.OnVisibilityChangedListener {
            override fun onVisibilityChanged(isVisible: Boolean) {
                // Becoming visible restarts the page timer. Becoming hidden marks the flow
                // finished and logs how long the first page was shown and which groups were
                // chosen.
                if (isVisible) {
                    trackPageEntered(UsageEvent.EventCategory.on_boarding_1)
                } else {
                    flowFinished = true
                    val timeSpent = System.currentTimeMillis() - pageStartTime
                    UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.on_boarding_1)
                            .set("success", true)
                            .set("time_spent", timeSpent)
                            .set("cats_number", firstPicker!!.categoryList.selectedGroup.size)
                            .set("cats_name", firstPicker!!.categoryList.selectedGroup.map { it.title.replace("#", "") })
                            .submit()
                }
            }
        })
        firstContainer.isFirstPage = true
    }

    private fun showSecondPicker(sectionGroups: List<FirstRunSectionGroup>) {
        // The second page and its visibility tracking are created only while no SecondPickerView
        // exists.
        if (secondPicker == null) {
            secondPicker = SecondPickerView(context)
            secondPicker!!.pickerController = this
            secondContainer = addFlippableView(-1, FlippableChildWrapper(secondPicker!!), null)
            secondContainer.addVisibilityListener(object : FlippingContainer.OnVisibilityChangedListener {
                override fun onVisibilityChanged(isVisible: Boolean) {
                    if (isVisible) {
                        trackPageEntered(UsageEvent.EventCategory.on_boarding_2)
                    }
                }
            })
        }

        // Every section of every chosen group is marked selected on the shared model objects, so
        // the rebuild below takes all of them.
        sectionGroups.forEach { group ->
            group.sections.forEach { section ->
                section.isSelected = true
            }
        }

        with(secondPicker!!) {
            with(topicListView) {
                selectedTopics.clear()
                // Inside this block the bare name sectionGroups is the function parameter, which
                // shadows the list view's own property, so this. is needed to reach the list
                // view's list.
                this.sectionGroups.clear()
                this.sectionGroups.addAll(sectionGroups)
                // Each group contributes a section built from the group itself, followed by its
                // selected children. Two groups of three sections give eight entries.
                sectionGroups.forEach { group ->
                    val section = ChinaFirstRunSection.createFromGroup(group)
                    selectedTopics.add(section)
                    group.sections.forEach { childSection ->
                        if (childSection.isSelected) {
                            selectedTopics.add(childSection)
                        }
                    }
                }
                updateSelection()
                adapter!!.notifyDataSetChanged()
            }
            // The count shown is four per group, so three groups give 12.
            title.text = String.format(resources.getString(R.string.on_boarding_picker_second_title_regular_user), sectionGroups.size * 4)
        }
    }

    override fun setCurrentViewIndex(viewIndex: Int) {
        super.setCurrentViewIndex(viewIndex)
        // Syncs the last page type after a direct jump so onFlipStarted does not log a spurious
        // page switch.
        lastPageType = currentPageType
    }


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Never intercepts, so child views always receive touches first; flips go through
        // handleFlipTouch.
        return false
    }

    override fun onFlipStarted(direction: FlipUtil.Direction) {
        super.onFlipStarted(direction)
        val pageType = currentPageType
        if (lastPageType != pageType) {
            // Events are sent only when the page type actually changes. Leaving the second page
            // reports success 0, and leaving the first page reports 1.
            val exitUsage = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
            exitUsage.set(UsageEvent.CommonEventData.type, lastPageType)
            if (lastPageType == PageType.second_picker) {
                exitUsage.set(UsageEvent.CommonEventData.success, 0)
            } else if (lastPageType == PageType.first_picker) {
                exitUsage.set(UsageEvent.CommonEventData.success, 1)
            }
            val enterUsage = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
            enterUsage.set(UsageEvent.CommonEventData.type, pageType)
            if (PageType.first_picker == this.currentPageType) {
                // Entering the first page bumps a persisted view count: a stored 2 becomes 3, and
                // 3 is reported.
                val viewCount = FlipboardManager.instance.sharedPreferences.getInt("app_view_count", 0) + 1
                FlipboardManager.instance.sharedPreferences.edit().putInt("app_view_count", viewCount).apply()
                enterUsage.set(UsageEvent.CommonEventData.view_count, viewCount)
            }
            // Both events carry the same method, chosen by whether the user already existed.
            if (FlipboardManager.instance.user.isExistingUser()) {
                exitUsage.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user)
                enterUsage.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user)
            } else {
                exitUsage.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user)
                enterUsage.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user)
            }
            exitUsage.submit()
            enterUsage.submit()
            lastPageType = pageType
        }

        // Latched once the second page has been reached and never reset here.
        if (lastPageType == PageType.second_picker && !secondPickerShown) {
            secondPickerShown = true
        }
    }

    // 在第二步页面尝试向后翻页时弹出提示
    override fun handleFlipTouch(ev: MotionEvent) {
        super.handleFlipTouch(ev)
        // Checked after the parent has handled the touch. It proceeds only on long press, up or
        // cancel while a flip is running, the flip goes forward, and the angle passes
        // TextPageLoadMore.flipThreshold.
        if ((longPressed || ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) && runningFlips.get() > 0) {
            if (flipDirection == FlipUtil.Direction.NEXT) {
                if (currentAngle > TextPageLoadMore.flipThreshold) {
                    if (lastPageType == PageType.second_picker) {
                        with(FLAlertDialogFragment()) {
                            setPositiveButton(R.string.ok_button)
                            message = this@ChinaFirstRunView.resources.getString(R.string.first_run_section_groups_picker_title)
                            // The cast requires ChinaFirstRunActivity as the context; any other
                            // host throws ClassCastException here.
                            show((this@ChinaFirstRunView.context as ChinaFirstRunActivity).supportFragmentManager, "error")
                        }
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attaching the view starts the first page's timer and logs its entry.
        trackPageEntered(UsageEvent.EventCategory.on_boarding_1)
    }

    private fun trackPageEntered(category: UsageEvent.EventCategory) {
        // This timestamp is shared: both the first page's exit event and submitSections read it.
        pageStartTime = System.currentTimeMillis()
        UsageEvent.create(UsageEvent.EventAction.enter, category).submit()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
