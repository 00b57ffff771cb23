/*
 * Binds one VideoContent into a video card. It loads the avatar and cover images with placeholders
 * and fills the text fields. It records the video id in the activity-scoped DailyVideoViewModel. A
 * click on the card opens the web video and bumps the play count in that view model. If the item
 * view's context is not a FragmentActivity, the view model is null and both view-model calls are
 * skipped.
 */
package flipboard.gui.dailyvideo

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.io.NetworkManager
import flipboard.model.VideoContent
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.onClick
import flipboard.viewmodel.DailyVideoViewModel

open class VideoVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Resolved on first use and kept for this holder's life. It comes from the activity's
     * ViewModelProviders, the same store the adapter's refresh button uses.
     */
    private val viewModel: DailyVideoViewModel? by lazy {
        itemView.context.let { c ->
            if (c is FragmentActivity) {
                c.run {
                    ViewModelProviders.of(this).get(DailyVideoViewModel::class.java)
                }
            } else {
                null
            }
        }
    }

    private val publisherName: TextView by bindView(R.id.publisher_name)

    private val publisherAvatar: ImageView by bindView(R.id.publisher_icon)

    private val title: FLTextView by bindView(R.id.title)

    private val duration: TextView by bindView(R.id.duration)

    private val coverImage: ImageView by bindView(R.id.cover_image)

    fun bind(dailyVideo: VideoContent) {
        Load.with(itemView.context).load(dailyVideo.avatarurl).circle().placeholder(R.drawable.avatar_default).into(publisherAvatar)
        Load.with(itemView.context).load(dailyVideo.articleimage).placeholder(R.drawable.light_gray_box).into(coverImage)
        publisherName.text = dailyVideo.publisher
        title.setTypeface(FlipboardManager.instance.boldTypeface)
        title.text = dailyVideo.title
        duration.text = dailyVideo.videolength
        // This runs on every bind, including rebinds of recycled holders, so the same vid can be
        // passed more than once.
        viewModel?.addVideoId(dailyVideo.vid)
        // item view click listeners
        itemView.onClick {
            // Wi-Fi state is read at click time, not at bind time.
            ActivityUtil.openWebVideo(it.context, dailyVideo, null, NetworkManager.instance.isOnWifi)
            viewModel?.incrementPlayCount()
        }
    }

}
