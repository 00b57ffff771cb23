/*
 * Hosts a CollectorFragment, built from the "sid" and "source" intent extras, inside a fragment
 * container. When the "extra.hide.header" extra is true, it uses the larger-screen layout,
 * inflates a toolbar into the section header and shows the inherited section's title on it. It
 * also binds the follow button to that section and registers an observer that retitles the toolbar
 * whenever the section reports a change. The observer and the section it was added to are kept in
 * fields, so onDestroy can unregister exactly that pair.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import flipboard.cn.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.collector.CollectorFragment
import flipboard.gui.section.SectionHeaderView
import flipboard.model.FeedSectionLink
import flipboard.service.Section
import flipboard.toolbox.Observer
import flipboard.util.setHorizontalPaddingDp

class CollectorActivity : FeedActivity() {

    /**
     * Holds the fragment created in every onCreate, though it is added to the container only when
     * there is no saved state.
     */
    private var fragment: FlipboardPageFragment? = null
    /**
     * Kept together with observedSection so onDestroy removes the observer from the same section
     * instance it was registered on.
     */
    private var sectionObserver: Observer<Section, Section.Message, Any>? = null
    private var observedSection: Section? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSwipeBackEnabled(true)
        // Chooses between the header layout and the plain container; it defaults to false, so the
        // plain container is used when the extra is absent.
        val hideHeader = intent.getBooleanExtra("extra.hide.header", false)
        if (hideHeader){
            setContentView(R.layout.fragment_container_larger_screen)
            val header = findViewById<SectionHeaderView>(R.id.section_header_view)
            // Inflated with attachToRoot false, so the toolbar joins the view tree only through
            // header.setToolbar.
            val toolbar: FLToolbar = LayoutInflater.from(this).inflate(R.layout.toolbar_section_activity_large_screen, header, false) as FLToolbar
            header.setToolbar(toolbar)
            toolbar.setTitleTextColor(resources.getColor(R.color.text_black))

            // section is inherited from FeedActivity; when it is null, the toolbar gets no title,
            // no observer is registered and onDestroy has nothing to remove.
            section?.apply {
                toolbar.setTitle(title)
                // keep the toolbar title in sync with the section
                sectionObserver = object : Observer<Section, Section.Message, Any> {
                    override fun onChanged(section: Section?, message: Section.Message?, arg: Any?) {
                        // Routed through runOnUiThread so the toolbar is touched on the UI thread,
                        // whichever thread delivers the change.
                        runOnUiThread {
                            toolbar.setTitle(this@CollectorActivity.section!!.title);
                        }
                    }
                }
                observedSection = this
                addObserver(sectionObserver!!)

                toolbar.setNavigationFlags(true,false)
                toolbar.getFollowButton()?.let {
                    // Points the follow button at this section and its feed type, with 32 dp of
                    // horizontal padding.
                    it.sectionLink = FeedSectionLink(this, feedType)
                    it.setHorizontalPaddingDp(32)
                }
            }

        }else{
            setContentView(R.layout.fragment_container)
        }
        // Missing extras become empty strings, so newInstance always receives non-null values.
        val sid = intent.getStringExtra("sid") ?: ""
        val source = intent.getStringExtra("source") ?: ""
        // The same hideHeader flag that picked the layout is forwarded to the fragment.
        fragment = CollectorFragment.newInstance(sid, source,hideHeader)
        // State loss is tolerated: if the activity state was already saved, the fragment is added
        // anyway and may not be restored. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment!!).commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        // The anonymous observer references the toolbar and this activity, so it is detached
        // before both fields are cleared.
        sectionObserver?.let { observedSection?.removeObserver(it) }
        sectionObserver = null
        observedSection = null
        super.onDestroy()
    }

    override fun getPageName(): String {
        return "CollectorActivity"
    }

    companion object

}
