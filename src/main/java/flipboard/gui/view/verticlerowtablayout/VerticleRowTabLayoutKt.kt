/*
 * Links a ViewPager and a VerticleRowTabLayout both ways. A page selection moves the tab
 * highlight, and a tab click jumps the pager to that page without animation, which in turn fires
 * onPageSelected and sets the same tab again.
 */
@file:JvmName("VerticleRowTabLayoutKt")

package flipboard.gui.view.verticlerowtablayout

import androidx.viewpager.widget.ViewPager

/**
 * 绑定ViewPager 和verticleRowTabLayout
 */
fun setupWithViewPager(viewPager: ViewPager, verticleRowTabLayout: VerticleRowTabLayout) {
    viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        // Scroll progress is ignored; the tab changes only when a page is selected.
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(pos: Int) {
            verticleRowTabLayout.setItemPosition(pos)
        }
    })
    //点击tab时切换ViewPager页面
    verticleRowTabLayout.clickVerticleRowTabItem = {
        viewPager.setCurrentItem(it, false)
    }
}
