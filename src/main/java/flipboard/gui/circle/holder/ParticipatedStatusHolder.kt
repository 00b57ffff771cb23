/*
 * Binds a participated-statuses row: it builds a fresh nested adapter holding at most the first
 * two status items and shows them in a vertical list. It also makes the all-statuses text view
 * open the full list screen.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.util.ActivityUtil

class ParticipatedStatusHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

    }


    /**
     * A new adapter is assigned on every bind, so this property has a value only after
     * bindParticipatedStatus has run.
     */
    lateinit var participatedStatusAdapter: ParticipatedStatusAdapter

    fun bindParticipatedStatus(data: HashtagStatusesResponse.ParticipatedStatus) {
        val rvStatus = itemView.findViewById<RecyclerView>(R.id.rv_participated_status)
        val tvAllStatus = itemView.findViewById<TextView>(R.id.tv_all_status)
        val context = itemView.context
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        participatedStatusAdapter = ParticipatedStatusAdapter()
        // take(2) keeps up to two items, so an empty or one-item list gives that many rows.
        participatedStatusAdapter.items.addAll(data.items.take(2))
        rvStatus.adapter = participatedStatusAdapter
        rvStatus.layoutManager = layoutManager
        participatedStatusAdapter.notifyDataSetChanged()

        tvAllStatus.setOnClickListener {
            Tracker.onClick(it)
            ActivityUtil.openAllParticipatedStatus(itemView.context)
        }

    }
}
