/*
 * Lets the user pick interest keywords during onboarding, shown as chips in a wrapping flexbox
 * list, and then moves on to either the confirm screen or the gender screen. The keyword list
 * comes from OnboardingDataManager and goes to the adapter. The same list is later written back
 * with updateKeywords and read by onContinueClicked. Candidate keywords come from the cached
 * onboarding data when it has any; otherwise they are fetched through FlapClient. A failed or null
 * fetch shows a network error view, and tapping it retries the fetch. On continue, the sections of
 * the chosen keywords are gathered and stored, falling back to the default recommended sections.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager

import flipboard.app.OnboardingDataManager
import flipboard.app.R
import flipboard.model.OnboardingData
import flipboard.model.OnboardingData.Keyword
import flipboard.model.OnboardingData.Section
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.UsageEventUtils
import flipboard.util.isNotEmpty

import rx.functions.Action1

class OnboardingSelectInterestActivity : FlipboardActivity() {

    private lateinit var adapter: OnboardingInterestAdapter
    /**
     * Starts empty and is replaced in setupRecyclerView by the manager's list before any adapter
     * is built.
     */
    private var keywords: MutableList<Keyword> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_onboarding_select_interest)
        setSwipeBackEnabled(false)
        UsageEventUtils.logOnboardingInterestEnter()
        setupRecyclerView()
        findViewById<View>(R.id.network_error_view)?.setOnClickListener {
            loadOnboardingData()
        }
        findViewById<TextView>(R.id.network_settings_button).setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
        // The confirm path opens the next screen before saving keywords, while the gender path
        // saves first; both then update sections in the same click.
        findViewById<TextView>(R.id.confirm_button).setOnClickListener {
            ActivityUtil.openOnboardingConfirm(this)
            OnboardingDataManager.updateKeywords(keywords)
            onContinueClicked()
        }
        findViewById<TextView>(R.id.select_gender_button).setOnClickListener {
            OnboardingDataManager.updateKeywords(keywords)
            ActivityUtil.openOnboardingGender(this, true)
            onContinueClicked()
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = FlexboxLayoutManager(this)
        // Flexbox settings: items run in a row, are packed toward the start, and wrap onto new
        // lines when a row is full.
        layoutManager.flexDirection = 0
        layoutManager.justifyContent = 0
        layoutManager.flexWrap = 1
        findViewById<RecyclerView>(R.id.recycler_view).run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            setLayoutManager(layoutManager)
        }
        // Assigned before either adapter construction below, so both the cached and the fetched
        // paths hand the adapter this list.
        keywords = OnboardingDataManager.keywords
        // Fetches when there is no cached data or the cached data has no keywords; only the else
        // branch may use the cached keywords.
        if (OnboardingDataManager.onboardingData == null ||
            OnboardingDataManager.onboardingData?.keywords.isNullOrEmpty()
        ) {
            loadOnboardingData()
        } else {
            // The non-null assertion holds because the branch is reached only when the cached
            // keywords are non-null and non-empty.
            adapter = OnboardingInterestAdapter(
                OnboardingDataManager.onboardingData?.keywords!!,
                keywords
            )
            findViewById<RecyclerView>(R.id.recycler_view).apply {
                adapter = this@OnboardingSelectInterestActivity.adapter
                (this.adapter as OnboardingInterestAdapter).notifyDataSetChanged()
            }
        }
        findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, 20)
        findViewById<RecyclerView>(R.id.recycler_view).isFocusable = false
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun getPageName(): String = "OnboardingSelectInterestActivity"

    private fun loadOnboardingData() {
        // On success the data is cached even when it has no keywords; in that case the error view
        // is hidden but no adapter is attached. A null result or an error shows the error view
        // instead.
        FlapClient.getOnboardingData()
            .subscribe(Action1<OnboardingData> { onboardingData ->
                onboardingData?.let {
                    findViewById<View>(R.id.network_error_view)?.visibility = View.GONE
                    OnboardingDataManager.updateOnboardingData(it)
                    if (it.keywords.isNotEmpty()) {
                        adapter = OnboardingInterestAdapter(it.keywords, keywords)
                        findViewById<RecyclerView>(R.id.recycler_view).apply {
                            adapter = this@OnboardingSelectInterestActivity.adapter
                            (this.adapter as OnboardingInterestAdapter).notifyDataSetChanged()
                        }
                    }
                } ?: run { findViewById<View>(R.id.network_error_view)?.visibility = View.VISIBLE }
            }, Action1<Throwable> { throwable ->
                findViewById<View>(R.id.network_error_view)?.visibility = View.VISIBLE
                throwable.printStackTrace()
            })
    }

    /**
     * Flattens the sections of every keyword that has any. For example, keyword A with sections s1
     * and s2 plus keyword B with none gives s1, s2. If nothing is collected, the default
     * recommended sections are stored when non-empty; otherwise the manager's sections are left as
     * they were.
     */
    private fun onContinueClicked() {
        val finalkeywords = keywords.filter { !it.sections.isNullOrEmpty() }
        val finalSections = ArrayList<Section>()
        finalkeywords.forEach { item ->
            if (!item.sections.isNullOrEmpty()) {
                item.sections!!.forEach { finalSections.add(it) }
            }
        }
        if (finalSections.isEmpty()) {
            OnboardingDataManager.onboardingData?.defaultRecSections?.let {
                if (it.isNotEmpty()) OnboardingDataManager.updateSections(it)
            }
        } else {
            OnboardingDataManager.updateSections(finalSections)
        }
    }
}
