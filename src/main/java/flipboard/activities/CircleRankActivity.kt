/*
 * Shows the signed-in account's name, avatar and vip badge above a ranking list. loadRankingList
 * requests the data once, fills in the last rank and score, and hands the rankings to
 * CircleRankAdapter. A request error is only printed, so the header keeps whatever the layout
 * shows by default.
 */
package flipboard.activities

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.adapter.CircleRankAdapter
import flipboard.app.R
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.Load

class CircleRankActivity : FlipboardActivity() {
    private val layoutManager = LinearLayoutManager(this)
    private val adapter = CircleRankAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_circle_rank)

        val user = FlipboardManager.instance.user.getAccount("flipboard")

        // Re-applies the view's current typeface with the BOLD_ITALIC style, keeping its font
        // family.
        findViewById<TextView>(R.id.tvFValue).setTypeface(findViewById<TextView>(R.id.tvFValue).typeface, Typeface.BOLD_ITALIC)
        findViewById<TextView>(R.id.tvNickname).text = user?.name ?: "\u7ea2\u677f\u62a5\u7528\u6237"
        Load.with(this)
            .load(user?.avatarUrl)
            .placeholder(flipboard.cn.R.drawable.avatar_default_rectangle)
            .into(findViewById<ImageView>(R.id.ivAvatar))
        // Only verifiedType "vip" shows the badge; a missing account, a null service or any other
        // value hides it.
        findViewById<FrameLayout>(R.id.fyt_vip_icon).visibility = when (user?.userService?.verifiedType) {
            "vip" -> {
                View.VISIBLE
            }
            else -> {
                View.GONE
            }
        }
        findViewById<RecyclerView>(R.id.rvRankingList).run {
            // Inside run, the bare names refer to RecyclerView's own properties, so the activity's
            // fields have to be qualified with this@.
            adapter = this@CircleRankActivity.adapter
            layoutManager = this@CircleRankActivity.layoutManager
        }

        loadRankingList()
        findViewById<FrameLayout>(R.id.backButton).setOnClickListener {
            finish()
        }

    }

    private fun loadRankingList() {
        FlapClient.getRankingList().subscribe({
            // A rank of -1 gets a fixed text with no number; any other rank, such as 5, is
            // appended to a fixed prefix.
            findViewById<TextView>(R.id.tvLastRank).text = when (it.rank) {
                -1 -> {
                    "\u4e0a\u5468\u6ca1\u6709\u6392\u540d"
                }
                else -> {
                    "\u4e0a\u5468\u6392\u540d\u7b2c" + it.rank
                }
            }
            // fscore is formatted into the space_placeholder string resource.
            findViewById<TextView>(R.id.tvFValue).text = resources.getString(flipboard.cn.R.string.space_placeholder, it.fscore)
            // The adapter's items are replaced by this response's rankings, so a later load would
            // not append to an earlier one.
            adapter.replaceItems(it.rankings)
        }, {
            it.printStackTrace()
        })
    }

    override fun getPageName(): String
        = "circle_rank"
}
