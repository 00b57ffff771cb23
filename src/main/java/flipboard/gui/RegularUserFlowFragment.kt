/*
 * Fills a fixed layout with one RegularUser taken from the fragment arguments: onCreateView
 * inflates the layout, and onViewCreated reads the user and writes its avatar, name and four
 * counts into views bound by id.
 */
package flipboard.gui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import flipboard.activities.FlipboardFragment
import flipboard.activities.RegularUser
import flipboard.cn.R
import flipboard.util.Load

/**
 * Shows what the login found for a regular user (argument "extra_user"): avatar, name and the
 * counts of articles, magazines, subscriptions and likes.
 */
class RegularUserFlowFragment : FlipboardFragment() {
    /**
     * The bindView delegates look a view up when the property is first read, so these properties
     * can only be used once the layout exists, as in onViewCreated.
     */
    private val userAvatar: ImageView by bindView(R.id.user_avatar)
    private val userName: TextView by bindView(R.id.user_name)
    private val articleCount: TextView by bindView(R.id.article_count)
    private val magazineCount: TextView by bindView(R.id.magazine_count)
    private val subscriptionCount: TextView by bindView(R.id.subscription_count)
    private val likeCount: TextView by bindView(R.id.like_count)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.regular_user_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments or without a stored user the method returns early, and the layout
        // keeps whatever its views show by default.
        val user = arguments?.getParcelable<RegularUser>("extra_user") ?: return
        // The avatar is loaded into a circular image; the default avatar is shown as a placeholder
        // while it loads.
        Load.with(context).circle().placeholder(R.drawable.avatar_default).load(user.avatar).into(userAvatar)
        userName.text = user.name
        // Counts are shown as plain decimal numbers, so 1200 articles shows as "1200".
        articleCount.text = user.articleCount.toString()
        magazineCount.text = user.magazineCount.toString()
        subscriptionCount.text = user.subscriptionCount.toString()
        likeCount.text = user.likeCount.toString()
    }
}
