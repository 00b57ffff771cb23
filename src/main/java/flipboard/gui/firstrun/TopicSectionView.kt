package flipboard.gui.firstrun

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import flipboard.model.ChinaFirstRunSection
import flipboard.model.FirstRunSectionGroup

/**
 * One onboarding row: the group's cover card on one side and its sections, each a checkable
 * card, on the other. Checking a section marks it selected and reports it to the listener.
 */
class TopicSectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    enum class Position { LEFT, RIGHT }

    var listener: (Boolean, ChinaFirstRunSection) -> Unit = { _, _ -> }

    /** The side the group's cover card sits on. */
    var position = Position.LEFT
        set(value) {
            field = value
            removeView(groupView)
            addView(groupView, if (value == Position.RIGHT) childCount else 0)
        }

    private val groupView = TopicView(context)
    private val sectionsView = LinearLayout(context)

    init {
        orientation = HORIZONTAL
        sectionsView.orientation = VERTICAL
        addView(groupView, LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        addView(sectionsView, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    fun initSectionGroup(group: FirstRunSectionGroup) {
        groupView.category = TopicView.ImageWithTitle(group.title, group.imageURL)
        sectionsView.removeAllViews()
        group.sections?.forEach { section ->
            val sectionView = SelectableTopicView(context)
            sectionView.category = TopicView.ImageWithTitle(section.title, section.imageURL)
            sectionView.setChecked(section.isSelected, false)
            sectionView.onStateChangeListener = { checked ->
                section.isSelected = checked
                listener.invoke(checked, section)
            }
            sectionsView.addView(sectionView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
