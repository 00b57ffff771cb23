/*
 * Shows a summary of the user's onboarding choices, namely keywords, hashtags ("circles") and
 * sections, all read from OnboardingDataManager into three RecyclerViews inside one
 * NestedScrollView. The edit buttons reopen the interest and circle pickers. Confirm shows a
 * blocking progress dialog and sends the choices through FlapClient.updateOnboardingData2 as
 * comma-joined strings. On a successful response it logs the exit, stores a preference that turns
 * onboarding off, starts the launch activity and finishes; on failure it shows a toast and leaves
 * the user here to retry. Back and swipe-back are both disabled, so confirm and the edit buttons
 * are the only ways to leave.
 */
package flipboard.activities

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager

import flipboard.app.OnboardingDataManager
import flipboard.cn.R
import flipboard.gui.dialog.FLDialogFragment
import flipboard.gui.dialog.FLProgressDialogFragment
import flipboard.model.OnboardingData
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.UsageEventUtils
import flipboard.util.notEmpty
import flipboard.util.sharedPrefs
import flipboard.util.showToast

import rx.functions.Action1

class OnboardingConfirmActivity : FlipboardActivity() {

    override fun getPageName(): String? {
        return "OnboardingConfirmActivity"
    }

    /**
     * These adapters are assigned only when their list is non-empty; reading one after an empty
     * list throws UninitializedPropertyAccessException.
     */
    lateinit var interestAdapter: OnboardingConfirmInterestAdapter
    lateinit var circleAdapter: OnboardingConfirmCirclesAdapter
    /**
     * sectionAdapter is lateinit too and is likewise assigned only when sections is non-empty.
     */
    internal lateinit var sectionAdapter: OnboardingConfirmSectionAdapter
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_confirm)
        // Disabling swipe-back matches the empty onBackPressed below, so no gesture skips the
        // confirm step.
        setSwipeBackEnabled(false)
        // Each init method reads its own list from OnboardingDataManager, so their order does not
        // matter.
        initInterestData()
        initCircleData()
        initSectionData()

        val scrollView=findViewById<NestedScrollView>(R.id.nested_scroll_view)
        // Smoothly scrolls the outer scroll view to y = 20 pixels once the content is in place.
        scrollView.smoothScrollTo(0,20)
        // The lists are made non-focusable so that none of them takes focus and pulls the
        // NestedScrollView toward itself.
        findViewById<RecyclerView>(R.id.interest_recycler_view).isFocusable=false
        findViewById<RecyclerView>(R.id.circle_recycler_view).isFocusable=false
        findViewById<RecyclerView>(R.id.section_recycler_view).isFocusable=false
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            submitOnboarding()
        }

        findViewById<TextView>(R.id.tv_interest_edit).setOnClickListener {
            ActivityUtil.openOnboardingInterests(this)
        }
        findViewById<TextView>(R.id.tv_circle_edit).setOnClickListener {
            ActivityUtil.openOnboardingCircles(this)
        }


    }

    /**
     * Lays keywords out as wrapping chips: in FlexboxLayoutManager constants, direction 0 is ROW,
     * justify 0 is FLEX_START and wrap 1 is WRAP.
     */
    private fun initInterestData() {
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = 0
        flexboxLayoutManager.justifyContent = 0
        flexboxLayoutManager.flexWrap = 1;
        findViewById<RecyclerView>(R.id.interest_recycler_view).setHasFixedSize(true)
        // With nested scrolling off, the outer NestedScrollView does all the scrolling and this
        // list lays out at its full height.
        findViewById<RecyclerView>(R.id.interest_recycler_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.interest_recycler_view).layoutManager = flexboxLayoutManager
        val keywords: List<OnboardingData.Keyword> =
            OnboardingDataManager.keywords

        // For an empty list, the empty label replaces the RecyclerView and interestAdapter stays
        // unassigned.
        if (notEmpty(keywords)) {

            interestAdapter = OnboardingConfirmInterestAdapter(keywords)
            findViewById<RecyclerView>(R.id.interest_recycler_view).adapter = interestAdapter
            interestAdapter?.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_interest_empty).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_interest_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.interest_recycler_view).visibility = View.GONE
        }

    }

    private fun initCircleData() {
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = 0
        flexboxLayoutManager.justifyContent = 0
        flexboxLayoutManager.flexWrap = 1;
        findViewById<RecyclerView>(R.id.circle_recycler_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.circle_recycler_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.circle_recycler_view).layoutManager = flexboxLayoutManager
        // toMutableList makes a new list, so the adapter holds a snapshot and later changes to the
        // manager's hashtags do not show until this method runs again.
        val circles: MutableList<OnboardingData.Hashtag> =
            OnboardingDataManager.hashtags.toMutableList()

        if (notEmpty(circles)) {
            circleAdapter = OnboardingConfirmCirclesAdapter(circles)
            findViewById<RecyclerView>(R.id.circle_recycler_view).adapter = circleAdapter
            circleAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_circle_empty).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_circle_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.circle_recycler_view).visibility = View.GONE
        }

    }

    /**
     * Sections use a vertical list, and when there are none the whole ryt_section_list container
     * is hidden instead of an empty label being shown.
     */
    private fun initSectionData() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation=LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.section_recycler_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.section_recycler_view).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.section_recycler_view).layoutManager = linearLayoutManager
        val sections: List<OnboardingData.Section> =
            OnboardingDataManager.sections

        if (notEmpty(sections)) {
            sectionAdapter = OnboardingConfirmSectionAdapter(sections)
            findViewById<RecyclerView>(R.id.section_recycler_view).adapter = sectionAdapter
            sectionAdapter.notifyDataSetChanged()
        }else{
            // Unlike the other two lists, sections have no empty label; the entire block is
            // removed.
            findViewById<RelativeLayout>(R.id.ryt_section_list).visibility = View.GONE
        }


    }

    /**
     * Gathers the current choices from OnboardingDataManager at the moment of submission, not from
     * the adapters, so the request reflects the manager's state.
     */
    private fun submitOnboarding() {
        showProgressDialog()
        val onboardingStep = OnboardingDataManager.onboardingStep
        
        val keywordNames = mutableListOf<String>()
        val keywords = OnboardingDataManager.keywords
        keywords.forEach {
            // Keywords are sent by displayName, hashtags by hashtagId and sections by remoteid.
            keywordNames.add(it.displayName)
        }
        
        val hashtagIds = mutableListOf<String>()
        val hashTags = OnboardingDataManager.hashtags
        hashTags.forEach {
            hashtagIds.add(it.hashtagId)
        }

        val sectionIds = mutableListOf<String>()
        val sections = OnboardingDataManager.sections
        sections.forEach {
            // Only followed sections are sent; for example, three sections with isFollow values
            // true, false, true yield two ids.
            if (it.isFollow) sectionIds.add(it.remoteid)
        }

        // The progress dialog is already showing, and each path below dismisses it; only a
        // response whose success is true finishes onboarding.
        FlapClient.updateOnboardingData2(
            onboardingStep,
            FlipboardUtil.joinWithSeparator(keywordNames, ','),
            FlipboardUtil.joinWithSeparator(hashtagIds, ','),
            FlipboardUtil.joinWithSeparator(sectionIds, ',')
        ).subscribe(Action1<FlipboardBaseResponse> { response ->
            if (response.success) {
                UsageEventUtils.logOnboardingExit()
                dismissProgressDialog()
                finishOnboarding()
            } else {
                // A response without success keeps the user on this screen, so tapping confirm
                // again resubmits.
                showToast(this, resources.getString(R.string.onboarding_confirm_error))
                dismissProgressDialog()
            }
        }, Action1<Throwable> {
            showToast(this, resources.getString(R.string.onboarding_confirm_error))
            it.printStackTrace()
            dismissProgressDialog()
        })
    }

    /**
     * The preference is written first, and then this activity finishes after starting the launch
     * activity, so it does not stay behind it.
     */
    private fun finishOnboarding() {
        markOnboardingShown()
        ActivityUtil.startLaunchActivity(this)
        finish()
    }

    /**
     * The tag used here must match the one dismissProgressDialog looks up, or the dialog cannot be
     * dismissed.
     */
    private fun showProgressDialog() {
        val fragment: FLProgressDialogFragment = FLProgressDialogFragment()
        // With no dismiss button and no outside-touch cancel, the dialog blocks input until a
        // response or an error dismisses it.
        fragment.setDismissButtonEnabled(false)
        fragment.setMessage("首页开启中~")
        fragment.setCanceledOnTouchOutside(false)
        fragment.show(supportFragmentManager, "uploading_onboarding_progress")
    }

    /**
     * The dialog is found by tag, and any exception from dismissing it is printed rather than
     * thrown; for example, dismiss() after the state is saved raises IllegalStateException.
     */
    override fun dismissProgressDialog() {
        try {
            val fragmentByTag: FLDialogFragment? = supportFragmentManager.findFragmentByTag("uploading_onboarding_progress") as? FLDialogFragment
            fragmentByTag?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun markOnboardingShown() {
        // apply() saves the preference asynchronously, and the in-memory value changes at once.
        sharedPrefs().edit().putBoolean("pref_should_show_onboarding", false).apply()
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }
}
