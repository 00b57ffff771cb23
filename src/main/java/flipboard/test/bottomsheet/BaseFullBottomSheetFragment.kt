/*
 * Shows a bottom sheet dialog that opens fully expanded to four fifths of the screen height, with
 * a transparent sheet, no dimming behind it and no dismissal on outside touches. onCreateView
 * inflates the layout and fills a three-column grid with 81 icon items. onViewCreated then
 * attaches a three-page tab pager. onStart runs after both, sizes the sheet and wires the back
 * icon, relying on rootView already being set.
 */
package flipboard.test.bottomsheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.flyco.tablayout.SlidingTabLayout

import flipboard.cn.R
import flipboard.gui.circle.MyCircleListFragment
import flipboard.service.FlipboardManager

import java.util.ArrayList

class BaseFullBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Returns a plain BottomSheetDialog, whose sheet container onStart later finds by its
     * design_bottom_sheet id.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(getContext()!!)
    }

    // 屏幕高度的 4/5
    private fun getPeekHeight(): Int {
        // Integer division rounds the removed fifth down: a 2000 px display gives 2000 - 400 =
        // 1600, and a 1999 px one gives 1999 - 399 = 1600.
        val resources = resources
        val dm = resources.displayMetrics
        val deviceHeight = dm.heightPixels
        return deviceHeight - deviceHeight / 5
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as BottomSheetDialog
        // 点击周围不消失
        dialog.setCanceledOnTouchOutside(false)
        // 设置背景透明
        val window = dialog.window
        val params = window?.attributes
        // A zero dim amount leaves the content behind the dialog undarkened. The attributes are
        // written back so the window applies the change.
        params?.dimAmount = 0f
        window?.attributes = params
        val bottomSheet = window?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
        if (view != null) {
            // The container height and the peek height get the same value, so the expanded sheet
            // stops at four fifths of the screen instead of filling it.
            val params = view.layoutParams as CoordinatorLayout.LayoutParams
            params.height = getPeekHeight()
            view.layoutParams = params
            val behavior = BottomSheetBehavior.from(view)

            behavior.peekHeight = getPeekHeight()
            // Opening straight in the expanded state skips the collapsed peek stage.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // rootView is set in onCreateView, which runs before onStart, so the back icon is
            // reachable here. The icon hides the sheet through the behavior rather than dismissing
            // the dialog directly.
            rootView!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
            }

        }
    }

    private var context: Context? = null
    private var rootView: View? = null
    private val dataItems = ArrayList<DataItem>()
    private val iconResIds = intArrayOf(R.drawable.account_email_light, R.drawable.account_phone_light, R.drawable.account_qq_light, R.drawable.account_sina_light)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context = getContext()
        rootView = inflater.inflate(R.layout.fragment_test_share_recycler_view, container, false)
        // The inclusive range adds 81 items, and i % 4 cycles the four icons, so item 5 uses index
        // 1.
        for (i in 0..80) {
            val dataItem = DataItem()
            dataItem.iconResId = iconResIds[i % 4]
            dataItems.add(dataItem)
        }
        val recyclerView = rootView?.findViewById<RecyclerView>(R.id.fragment_share_recyclerView)
        recyclerView?.layoutManager = GridLayoutManager(context, 3)
        val adapter = RecyclerCommonAdapter(dataItems)
        recyclerView?.adapter = adapter
        return rootView
    }

    private val fragmentList = ArrayList<Fragment>()
    /**
     * Titles are read by position alongside fragmentList, so both lists must stay the same length.
     */
    private val titleList = arrayListOf("我的小馆","关注","新鲜")
    private var pagerAdapter: FragmentPagerAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myFragment =
            MyCircleListFragment.newInstance(FlipboardManager.instance.user.uid, "myFollowCircleFragment")
        val followFragment =
            MyCircleListFragment.newInstance(FlipboardManager.instance.user.uid, "followFragment")
        val newFragment =
            MyCircleListFragment.newInstance(FlipboardManager.instance.user.uid, "newFragment")

        fragmentList.add(myFragment)
        fragmentList.add(followFragment)
        fragmentList.add(newFragment)

        // The child fragment manager keeps the pages nested under this fragment rather than under
        // the hosting activity.
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(pos: Int): Fragment {
                return fragmentList[pos]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }
        }
        val mViewPage = view.findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = view.findViewById<SlidingTabLayout>(R.id.tabLayout)
        // The ?. calls skip wiring when the layout has no pager or tab view. The tab layout takes
        // its titles from the adapter set just before it.
        mViewPage?.adapter = pagerAdapter
        tabLayout?.setViewPager(mViewPage)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

    }
}
