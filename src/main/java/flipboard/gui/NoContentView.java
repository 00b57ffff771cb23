/*
 * Placeholder shown when a section has no items. setLoading chooses the message, the subtitle, the
 * busy spinner and the button from network state, the loading flag and the section's no-content
 * style. Views are looked up by id on each call; the subtitle, spinner and button may be missing
 * and are skipped then. setSection must come before setLoading(false) with the network available,
 * since that branch reads section. Of the SectionViewHolder methods, bind and
 * setActionClickListener do nothing and getView returns the view itself.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

/**
 * 当 section 面板没有内容显示时，展示这个
 */
public class NoContentView extends LinearLayout implements SectionViewHolder {
    public Section section;

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setLoading(boolean loading) {
        TextView noContentTextField = (TextView) findViewById(R.id.no_content_text);
        TextView noContentSubtitleField = (TextView) findViewById(R.id.no_content_subtitle);

        FLBusyView busyView = (FLBusyView) findViewById(R.id.no_content_busy);
        FLButton button = (FLButton) findViewById(R.id.no_content_button);

        // Checked first, so without network the network message shows even while loading; subtitle
        // and button keep their earlier visibility in this branch.
        if (!NetworkManager.instance.canUseNetwork()) {
            noContentTextField.setText(R.string.network_not_available);

            if (busyView != null) {
                busyView.setVisibility(GONE);
            }
        } else if (loading) {
            noContentTextField.setText(R.string.loading);
            if (noContentSubtitleField != null) {
                noContentSubtitleField.setVisibility(GONE);
            }

            if (busyView != null) {
                busyView.setVisibility(VISIBLE);
            }
        } else {
            // Tried in order: sharedWithYou, then flipsByFriends, then the section's own no-items
            // text, then a generic message; only the first match applies.
            if (section.hasNoContentDisplayStyle("sharedWithYou")) {
                // Uses pixel units because getDimension already returns pixels; the default unit
                // would scale the value a second time.
                noContentTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.toc_tile_title_size));
                noContentTextField.setText(R.string.no_shared_articles_title);

                ((MarginLayoutParams) noContentTextField.getLayoutParams())
                        .setMargins(
                                getResources().getDimensionPixelSize(R.dimen.item_space_extra),
                                0,
                                getResources().getDimensionPixelSize(R.dimen.item_space_extra),
                                0
                        );
                // The subtitle is left as it was in this branch.
                if (button != null) {
                    button.setVisibility(GONE);
                }
            } else if (section.hasNoContentDisplayStyle("flipsByFriends")) {
                noContentTextField.setText(R.string.flip_feed_empty_placeholder);

                if (noContentSubtitleField != null) {
                    noContentSubtitleField.setVisibility(GONE);
                }

                if (button != null) {
                    button.setVisibility(VISIBLE);
                    button.setText(R.string.find_people_to_follow_button);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            Tracker.onClick(v);
                            // The current user's uid is passed to openFindPeople along with
                            // "flip_feed".
                            String authorUserId = FlipboardManager.instance.getUser().uid;
                            ActivityUtil.INSTANCE.openFindPeople(getContext(), authorUserId, "flip_feed");

                        }
                    });
                }
            } else if (section.getNoItemsText() != null) {
                noContentTextField.setText(section.getNoItemsText());

                if (button != null) {
                    button.setVisibility(GONE);
                }

                if (noContentSubtitleField != null) {
                    noContentSubtitleField.setVisibility(GONE);
                }
            } else {
                noContentTextField.setText(R.string.toc_no_items_error_msg);

                if (button != null) {
                    button.setVisibility(GONE);
                }

                if (noContentSubtitleField != null) {
                    noContentSubtitleField.setVisibility(GONE);
                }
            }

            // Every non-loading branch with network ends by hiding the spinner.
            if (busyView != null) {
                busyView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void bind(Section section, FeedItem item) {

    }

    @Override
    public FeedItem getItem() {
        // Holds no feed item, so this is always null.
        return null;
    }

    @Override
    public void setActionClickListener(int index, View.OnClickListener clickListener) {

    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public boolean setTopPadding(int newTopPadding) {
        // Ignores the requested padding and reports false.
        return false;
    }
}
