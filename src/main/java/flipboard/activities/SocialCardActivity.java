/*
 * Shows one feed item as a social card by hosting a SocialCardFragment, and routes click handlers
 * named in the layout to the fragment or to shared helpers. The handlers read their item or author
 * from the clicked view's tag and act only when the tag has the expected type, tagging each action
 * with the "social_card" origin.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import flipboard.app.Ids;
import flipboard.app.Layouts;
import flipboard.model.FeedItem;
import flipboard.model.ItemLink;

public class SocialCardActivity extends FeedActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.social_card);
        // Without a current item there is nothing to show, so the activity closes at once and
        // fragment stays null.
        if (currentItem == null) {
            finish();
        } else {
            // On a fresh start the fragment is created and added; after recreation the fragment
            // manager has already restored it, so it is only looked up by its tag, and adding
            // another would stack a duplicate.
            if (savedInstanceState == null) {
                fragment = new SocialCardFragment();
                fragment.setItem(currentItem);
                fragment.setSection(section);
                // Content-discovery details are passed on only when the intent marks the launch as
                // coming from that stream.
                if (getIntent().getBooleanExtra("launched_by_sstream", false)) {
                    String contentDiscoverySection = getIntent().getStringExtra("extra_origin_section_id");
                    Bundle fromSource = getIntent().getBundleExtra("extra_content_discovery_from_source");
                    String contentDiscoveryTitle = getIntent().getStringExtra("extra_flipboard_button_title");
                    fragment.setDiscoveryInfo(origin, contentDiscoverySection, fromSource, contentDiscoveryTitle);
                }
                getSupportFragmentManager().beginTransaction().
                        add(Ids.social_card_container, fragment, "social_card").
                        commit();
            } else {
                fragment = (SocialCardFragment) getSupportFragmentManager().findFragmentByTag("social_card");
            }
        }
    }

    /**
     * Null when the activity finished early or the tag lookup found nothing, hence the check in
     * send.
     */
    SocialCardFragment fragment;

    public void send(View view) {
        if (fragment != null) {
            fragment.send(view);
        }
    }

    public void onCommentClicked(View view) {
        // The instanceof test already rules out a null tag.
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem i = (FeedItem) view.getTag();
            startActivity(CommentsActivity.createIntent(this, section, i, "social_card"));
        }
    }

    public void onLikeClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            flipboard.util.SocialHelper.toggleLike(item, SocialCardActivity.this, section);
        }
    }

    public void onFlipItClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            flipboard.util.SocialHelper.showFlipShareUi(this, view, section, item, "social_card");
        }
    }

    public void onShareClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            // Uses the SocialHelper from the share package, unlike the like and flip handlers
            // above.
            flipboard.util.share.SocialHelper.showShareSheet(this, item, section, "social_card", null);
        }
    }

    public void onAuthorClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof ItemLink) {
            ItemLink author = (ItemLink) view.getTag();
            // The tag here is an author link, not a feed item, and opens that author's section.
            flipboard.util.ActivityUtil.INSTANCE.openSectionLink(this, author, "social_card");
        }
    }
}
