/*
 * Presents a frameless prompt asking the user to follow a host, with the host's avatar, name and
 * up to three titled introductions in a non-scrolling list. Set user, neverAsk, fromCircle and the
 * callbacks before the view exists, because onViewCreated reads them once to pick the cancel
 * label, build the rows for HostIntroAdapter and wire the controls. Screen width chooses a full or
 * a compact layout, using the same 375dp threshold HostIntroViewHolder applies to text size.
 */
package flipboard.gui.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import flipboard.cn.R
import flipboard.model.User
import flipboard.toolbox.AndroidUtil
import flipboard.util.ImageLoadUtil
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.appContext
import flipboard.util.getScreenWidth
import flipboard.util.setViewWidth
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import matisse.mymatisse.utils.UIUtils

class HostFollowFragment : FLDialogFragment() {

    /**
     * Supplies the introduction texts, avatar URL, display name and the id sent with usage events;
     * when null, only the placeholder row shows.
     */
    var user: User? = null

    /**
     * Picks the cancel label, whether the cancel icon is visible, and whether tapping it stores
     * the never-ask preference.
     */
    var neverAsk = false

    /** Set when the prompt is shown for a circle's host; the follow events then name the circle. */
    var fromCircle = false

    var onClose: (() -> Unit)? = null

    /**
     * Both callbacks run after dismissal.
     */
    var onFollow: (() -> Unit)? = null
    private val rcy_host_follow: RecyclerView get() = requireView().findViewById(R.id.rcy_host_follow)
    private val tv_host_follow_cancel: TextView get() = requireView().findViewById(R.id.tv_host_follow_cancel)
    private val iv_host_follow_cancel: View get() = requireView().findViewById(R.id.iv_host_follow_cancel)
    private val view_host_follow_cancel_underline: View get() = requireView().findViewById(R.id.view_host_follow_cancel_underline)
    private val iv_host_follow_host_avatar: ImageView get() = requireView().findViewById(R.id.iv_host_follow_host_avatar)
    private val tv_host_follow_host_name: TextView get() = requireView().findViewById(R.id.tv_host_follow_host_name)
    private val iv_close: View get() = requireView().findViewById(R.id.iv_close)
    private val ll_follow: View get() = requireView().findViewById(R.id.ll_follow)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FloydThemeTransparent)
        retainInstance = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Narrow screens get the compact layout
        return if (getScreenWidth() > UIUtils.dp2px(appContext(), 375f).toInt()) {
            inflater.inflate(R.layout.layout_host_follow_dialog, container, true)
        } else {
            inflater.inflate(R.layout.layout_host_follow_dialog_small, container, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Vertical scrolling is turned off, so every row is laid out at once inside the dialog.
        rcy_host_follow.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        if (neverAsk) {
            tv_host_follow_cancel.text = "不再询问"
            iv_host_follow_cancel.visibility = View.VISIBLE
        } else {
            tv_host_follow_cancel.text = "先不了"
            iv_host_follow_cancel.visibility = View.INVISIBLE
        }

        // Size the underline to the width of the cancel text
        val rect = Rect()
        tv_host_follow_cancel.paint.getTextBounds(tv_host_follow_cancel.text.toString(), 0, tv_host_follow_cancel.text.length, rect)
        // The underline is 8dp shorter than the text; for example, 100px of text at density 2
        // gives 100 − 16 = 84px.
        setViewWidth(view_host_follow_cancel_underline, rect.width() - AndroidUtil.dpToPx(activity, 8f))

        // The list starts with a titled placeholder that has empty content, so at least one row
        // always shows. A non-blank first introduction replaces it; if only the second or third is
        // present, the placeholder stays first with its empty content.
        val list = mutableListOf<Pair<String, String>>()
        list.add(Pair("馆主来了", ""))
        user?.let {
            it.hostIntroduction1.let { info ->
                if (!info.isNullOrBlank()) {
                    list.clear()
                    list.add(Pair("馆主来了", info!!))
                }
            }
            it.hostIntroduction2.let { info ->
                if (!info.isNullOrBlank()) {
                    list.add(Pair("高光时刻", info!!))
                }
            }
            it.hostIntroduction3.let { info ->
                if (!info.isNullOrBlank()) {
                    list.add(Pair("带你玩转", info!!))
                }
            }
            // The non-null assertion on activity throws if the fragment is detached by the time
            // the view is created.
            ImageLoadUtil.loadCircleAvatar(activity!!, it.imageUrl, iv_host_follow_host_avatar)
            tv_host_follow_host_name.text = it.displayName
        }

        rcy_host_follow.adapter = HostIntroAdapter(list)

        iv_close.setOnClickListener {
            dismissAllowingStateLoss()
            onClose?.invoke()
            // Sends an empty id when user is null, and the source "circle" only when fromCircle is
            // set.
            UsageEventUtils.logProfileFollow(user?.userid ?: "", if (fromCircle) "circle" else "other")
        }

        ll_follow.setOnClickListener {
            dismissAllowingStateLoss()
            onFollow?.invoke()
            UsageEventUtils.logProfileUnfollow(user?.userid ?: "", if (fromCircle) "circle" else "other")
        }

        // On a never-ask prompt the cancel control stores the never-ask preference; following
        // stores nothing.
        iv_host_follow_cancel.setOnClickListener {
            if (neverAsk) {
                // Stored before dismissal, so the preference is saved even if the dialog goes away
                // right after.
                SharePreferencesUtils.putBoolean(activity, "key_is_follow_host_never_ask", true)
            }
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
