/*
 * Builds 81 data items that cycle through four account icons and shows them in a three-column
 * GridLayoutManager, which gives 27 rows, through RecyclerCommonAdapter.
 */
package flipboard.test.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

/**
 * One page of the bottom-sheet test pager: a three-column grid of the account icons.
 */
class RecyclerFragment : Fragment() {

    private val iconResIds = intArrayOf(R.drawable.account_email_light, R.drawable.account_phone_light, R.drawable.account_qq_light, R.drawable.account_sina_light)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_test_share_recycler_view, container, false)
        // i % 4 repeats the icons in order: item 5 gets index 1, the phone icon, and item 80 gets
        // index 0, the email icon.
        val dataItems = MutableList(81) { i -> DataItem().apply { iconResId = iconResIds[i % 4] } }
        // requireViewById throws when the layout lacks the id instead of returning null.
        val recyclerView = rootView.requireViewById<RecyclerView>(R.id.fragment_share_recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = RecyclerCommonAdapter(dataItems)
        return rootView
    }
}
