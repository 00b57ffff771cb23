package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import flipboard.app.Ids;
import flipboard.app.Layouts;
import flipboard.model.FeedItem;
import flipboard.model.ItemLink;
import flipboard.util.SocialUtil;

/**
 * Shows a single feed item as a social card; tag-based click handlers forward to SocialUtil.
 */
public class SocialCardActivity extends FeedActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.social_card);
        // Without an item nothing can be shown, so the activity closes at once.
        if (item == null) {
            finish();
        } else {
            // A fresh start creates and adds the fragment. After recreation the existing one is
            // looked up by the "social_card" tag instead, so it is not added twice.
            if (savedInstanceState == null) {
                fragment = new SocialCardFragment();
                fragment.setItem(item);
                fragment.setSection(section);
                // Discovery details are passed along only when the intent marks the launch as from
                // the stream.
                if (getIntent().getBooleanExtra("launched_by_sstream", false)) {
                    String contentDiscoverySection = getIntent().getStringExtra("extra_origin_section_id");
                    Bundle fromSource = getIntent().getBundleExtra("extra_content_discovery_from_source");
                    String contentDiscoveryTitle = getIntent().getStringExtra("extra_flipboard_button_title");
                    fragment.setDiscoveryInfo(origin, contentDiscoverySection, fromSource, contentDiscoveryTitle);
                }
                f().a().
                        a(Ids.social_card_container, fragment, "social_card").
                        c();
            } else {
                fragment = (SocialCardFragment) f().a("social_card");
            }
        }
    }

    SocialCardFragment fragment;

    public void send(View view) {
        if (fragment != null) {
            fragment.send(view);
        }
    }

    public void onCommentClicked(View view) {
        // Handlers check the tag type because these methods are bound to views; a view without a
        // matching tag is ignored.
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem i = (FeedItem) view.getTag();
            SocialUtil.openComments(i, section, SocialCardActivity.this);
        }
    }

    public void onLikeClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            SocialUtil.toggleLike(item, SocialCardActivity.this, section);
        }
    }

    public void onFlipItClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            SocialUtil.flipIt(this, section, item);
        }
    }

    public void onShareClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            SocialUtil.share(this, section, item);
        }
    }

    public void onAuthorClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof ItemLink) {
            ItemLink author = (ItemLink) view.getTag();
            SocialUtil.openAuthor(this, section, author, null);
        }
    }
}
