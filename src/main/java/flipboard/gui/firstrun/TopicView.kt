package flipboard.gui.firstrun

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import flipboard.gui.FLTextView
import flipboard.util.Load

/**
 * A topic card: its cover image filling the view with the title laid over it.
 */
class TopicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    val imageView = ImageView(context)
    val titleView = FLTextView(context)

    /** Setting it shows its title and loads its image; null clears the title only. */
    var category: ImageWithTitle? = null
        set(value) {
            field = value
            titleView.text = value?.title
            value?.imageURL?.let { Load.with(context).load(it).into(imageView) }
        }

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        titleView.setTextColor(Color.WHITE)
        addView(titleView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setTitleGravity(gravity: Int) {
        titleView.gravity = gravity
        titleView.layoutParams = (titleView.layoutParams as LayoutParams).also { it.gravity = gravity }
    }

    data class ImageWithTitle(val title: String?, val imageURL: String?)
}
