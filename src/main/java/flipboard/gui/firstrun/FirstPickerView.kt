/*
 * Inflates the first onboarding page into itself and sends the start button's clicks to
 * pickerController. config must be assigned before it is read.
 */
package flipboard.gui.firstrun

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import flipboard.cn.R
import flipboard.model.ChinaConfigFirstLaunch

class FirstPickerView(context: Context) : FrameLayout(context, null, 0) {

    /**
     * Looked up lazily, so the inflate in init must run before the first access.
     */
    internal val startButton by lazy { findViewById<View>(R.id.start_button) as TextView }
    internal val categoryList by lazy { findViewById<View>(R.id.list_view) as CategoryListView }
    lateinit var config: ChinaConfigFirstLaunch
    var pickerController: PickerController? = null

    init {
        View.inflate(context, R.layout.section_picker_first, this)
        startButton.setOnClickListener { pickerController?.onStartClicked() }
    }
}
