/*
 * Second first-run picker step: inflates a topic list, a title and a start button, lets the list's
 * selection callback enable or disable the button, and on click passes the selected topics to the
 * controller, if one is set.
 */
package flipboard.gui.firstrun

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import flipboard.cn.R

class SecondPickerView(context: Context) : FrameLayout(context, null, 0) {
    internal val topicListView: TopicListView by lazy { findViewById(R.id.list_view) as TopicListView }
    private val startButton: TextView by lazy { findViewById(R.id.start_button) as TextView }
    internal val title: TextView by lazy { findViewById(R.id.section_picker_title) as TextView }

    var pickerController: PickerController? = null

    init {
        // Must run before any lazy view is read; otherwise findViewById returns null and the cast
        // throws.
        View.inflate(context, R.layout.section_picker_second, this)
        topicListView.listener = { isEnable ->
            startButton.setBackgroundResource(if (isEnable) R.drawable.rect_red_selector else R.drawable.rect_gray_selector)
            startButton.isEnabled = isEnable
        }
        startButton.setOnClickListener {
            pickerController?.submitSections(topicListView.selectedTopics)
        }
    }
}
