/*
 * Supplies four full-size image pages to a ViewPager. It inflates one FLMediaView per position and
 * removes it when the pager discards it, and the page view itself serves as the key object.
 */
package flipboard.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import flipboard.cn.R
import flipboard.gui.FLMediaView

class GuidePageAdapter : PagerAdapter() {
    /**
     * The order matters: the last entry is the white page that GuidanceActivity uses as its end
     * trigger and leaves out of the indicator.
     */
    private val pageImages = listOf(
        R.drawable.guidepage_1,
        R.drawable.guidepage_2,
        R.drawable.guidepage_3,
        R.drawable.drawable_white
    )

    /**
     * This match works because instantiateItem returns the very view it added.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean = any == view

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int = pageImages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.simple_imageview, container, false) as FLMediaView
        view.setImageResource(pageImages[position])
        container.addView(view)
        return view
    }
}
