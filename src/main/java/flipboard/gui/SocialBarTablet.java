/*
 * Fills the header of an item detail page with who posted or flipped the item, a service icon, the
 * description, the age and a commentary summary, and sets up a toolbar of social actions. bindItem
 * is the entry point: it stores the item and section, picks the displayed item and config service,
 * and registers as commentary observer on the displayed and original items before running
 * bindStatus and setupToolbar. Each commentary change reruns bindStatus, and detaching removes
 * both observers. Clicks on the status area or flipped attribution open the item in its section.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.util.ActivityUtil;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.TimeUtil;
import flipboard.util.share.SocialHelper;

public class SocialBarTablet extends LinearLayout
        implements View.OnClickListener, HasCommentaryItem.CommentaryChangedObserver {
    public static final Log LOG = Log.getLog("social-bar");

    public FeedItem item;
    /**
     * The item's primary item, replaced by its original when there is one; its commentary is
     * summarized and observed.
     */
    public FeedItem displayedItem;
    /**
     * Chosen in bindItem; bindStatus reads it for the service and like icons and tolerates null.
     */
    public ConfigService configService;
    public Section section;

    /**
     * Original of displayedItem, also observed; bindStatus takes its author image, host name and
     * source URL.
     */
    public FeedItem originalItem;
    public FLToolbar toolbar;
    /**
     * When true, draw renders only the toolbar.
     */
    public boolean useToolbarCanvas;

    public SocialBarTablet(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public static void bindAttribution(View subView, FeedItem item, Section section, View.OnClickListener listener) {
        FeedItem displayedItem = item.getPrimaryItem();
        // Shown only when the primary item differs from its original and comes from the
        // "flipboard" service; otherwise the flipped view's visibility is left as it was.
        if (displayedItem != displayedItem.getOriginal() && displayedItem.service.equals("flipboard")) {
            View flippedView = subView.findViewById(R.id.attribution_flipped);
            AndroidUtil.setVisibility(flippedView, View.VISIBLE);
            bindFlippedAuthor(flippedView, displayedItem, listener);
        }
    }

    /**
     * Fills a flipped attribution block with the flipper's avatar, name, service icon and magazine
     * title. The item is set as the block's tag and the listener is attached to the block.
     */
    public static void bindFlippedAuthor(View view, FeedItem item, View.OnClickListener listener) {
        FLMediaView flippedAuthorIcon = (FLMediaView) view.findViewById(R.id.status_author_icon);
        FLTextView flippedAuthorName = (FLTextView) view.findViewById(R.id.flipped_author_name);
        FLMediaView flippedServiceIcon = (FLMediaView) view.findViewById(R.id.flipped_service_icon);
        FLTextView flippedSubtitle = (FLTextView) view.findViewById(R.id.flipped_subtitle);

        if (item.authorImage != null && item.authorImage.getImage() != null) {
            Load.with(flippedAuthorIcon.getContext()).loadUrl(item.authorImage.getImage()).into(flippedAuthorIcon);
        } else {
            // The default avatar is used when there is no author image or it has no image value.
            flippedAuthorIcon.setBitmap(R.drawable.avatar_default);
        }
        flippedAuthorName.setText(item.getAuthorDisplayName());

        ConfigService configService = FlipboardManager.instance.getConfigService(item.service);
        // Without a config service or icon URL the service icon is left unchanged.
        if (configService != null && configService.icon16URL != null) {
            Load.with(flippedServiceIcon.getContext()).loadUrl(configService.icon16URL).into(flippedServiceIcon);
        }

        FeedSectionLink sectionLink = item.getMagazineSectionLink();
        // The subtitle is only written when a magazine link with a title exists, so an old
        // subtitle can remain otherwise.
        if (sectionLink != null) {
            String title = sectionLink.title;
            if (title != null) {
                flippedSubtitle.setText(title);
            }
        }
        view.setTag(item);
        view.setOnClickListener(listener);
    }

    public void setupBackButton(final Section section, final String originSection, String titleToUse) {
        Button btnFeedDetailHome = (Button) SocialBarTablet.this.findViewById(R.id.back_to_flipboard_button);
        btnFeedDetailHome.setVisibility(View.VISIBLE);
        // titleToUse takes priority, then the section title.
        String title = titleToUse != null ? titleToUse : section.getTitle();
        if (title != null) {
            btnFeedDetailHome.setText(title);
        } else {
            btnFeedDetailHome.setText(section.getTitle());
        }
        btnFeedDetailHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                // The context must be an Activity, since the click starts the section screen and
                // then finishes this one.
                Activity activity = (Activity) getContext();
                Intent intent = ActivityUtil.INSTANCE.createSectionIntent(activity, section.getRemoteId(), originSection);
                // Marks the new screen as not launched by a Flipboard activity.
                intent.putExtra("launched_by_flipboard_activity", false);
                activity.startActivity(intent);
                // The transition must be applied right after startActivity to affect this switch.
                activity.overridePendingTransition(R.anim.switch_app_in, R.anim.switch_app_out);
                activity.finish();
            }
        });
    }

    public void bindItem(FeedItem item, Section section) {
        this.item = item;
        displayedItem = item.getPrimaryItem();
        // The original is used when present, so a flipped item shows its source item's commentary.
        displayedItem = displayedItem.original != null ? displayedItem.original : displayedItem;
        this.section = section;

        // Items with neither social context nor a Google Reader source use the "flipboard" config
        // service; the rest use the displayed item's own service.
        if (!item.hasSocialContext() && !item.isGoogleReaderItem()) {
            configService = FlipboardManager.instance.getConfigService("flipboard");
        } else {
            configService = FlipboardManager.instance.getConfigService(displayedItem.service);
        }

        // These fields must all be set before bindStatus and setupToolbar run, because both read
        // item and section, and bindStatus also reads displayedItem, originalItem and
        // configService.
        displayedItem.addObserver(this);
        originalItem = displayedItem.getOriginal();
        originalItem.addObserver(this);
        // bind the status views
        bindStatus(this);
        // setup the toolbar
        setupToolbar(this);
    }

    public void setupToolbar(View rootView) {
        toolbar = (FLToolbar) rootView.findViewById(R.id.toolbar);
        // Both navigation flags are turned off before the social actions are added.
        toolbar.setNavigationFlags(false, false);
        FeedItem original = item.getPrimaryItem().getOriginal();
        toolbar.inflateSocialActions(section, original, true, true, item, "detail");

        // The context must be a FeedActivity for the menu to be filled.
        FeedActivity feedActivity = (FeedActivity) getContext();
        FeedActivity.populateToolbarMenu(toolbar, item, section, feedActivity);
    }

    /**
     * Runs on every bind and each commentary change, so most views are explicitly made visible or
     * hidden rather than left as they were.
     */
    public final void bindStatus(View rootView) {
        bindAttribution(rootView, item, section, this);
        // bind top status
        View statusContainer = rootView.findViewById(R.id.status_container_original);
        FeedItem original = item.getPrimaryItem().getOriginal();
        // The original item is the tag, and clicks go to onClick.
        statusContainer.setTag(original);
        statusContainer.setOnClickListener(this);

        FLMediaView statusAuthorIconView = (FLMediaView) statusContainer.findViewById(R.id.status_author_icon);
        boolean hasSocialContext = item.hasSocialContext();
        String authorDisplayName = original.getAuthorDisplayName();

        if (hasSocialContext) {
            if (original.authorImage == null || original.authorImage.getImage() == null) {
                statusAuthorIconView.setBitmap(R.drawable.avatar_default);
            } else {
                Load.with(getContext()).loadUrl(originalItem.authorImage.getImage())
                        .into(statusAuthorIconView);
            }
        } else {
            // Without social context the icon comes from the author section link, and the view is
            // hidden when that link has no image.
            FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
            if (authorSectionLink != null && authorSectionLink.image != null && authorSectionLink.image.getImage() != null) {
                AndroidUtil.setVisibility(statusAuthorIconView, View.VISIBLE);
                Load.with(getContext()).loadUrl(authorSectionLink.image.getImage()).into(statusAuthorIconView);
            } else {
                AndroidUtil.setVisibility(statusAuthorIconView, View.GONE);
            }
            // Name fallback order: author section link title, then originalItem's host display
            // name, then the host part of its source URL; if all are missing, the original's
            // author display name stays.
            if (authorSectionLink != null) {
                authorDisplayName = authorSectionLink.title;
            } else {
                String authorName = originalItem.hostDisplayName;
                if (authorName != null) {
                    authorDisplayName = authorName;
                } else {
                    authorName = originalItem.sourceURL;
                    if (authorName != null) {
                        authorDisplayName = HttpUtil.getHost(authorName);
                    }
                }
            }
        }

        // A null name leaves whatever text the view already had.
        if (authorDisplayName != null) {
            ((FLTextIntf) rootView.findViewById(R.id.status_author)).setText(authorDisplayName);
        }

        FLMediaView statusServiceIconView = (FLMediaView) rootView.findViewById(R.id.service_icon);
        // The service icon shows only with social context and a config icon URL; every other case
        // hides it.
        if (hasSocialContext) {
            AndroidUtil.setVisibility(statusServiceIconView, View.VISIBLE);
            if (configService != null && configService.icon16URL != null) {
                Load.with(getContext()).loadUrl(configService.icon16URL).into(statusServiceIconView);
            } else {
                AndroidUtil.setVisibility(statusServiceIconView, View.GONE);
            }
        } else {
            AndroidUtil.setVisibility(statusServiceIconView, View.GONE);
        }

        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.author_text);
        // Only the first inline item is checked, and only when it has an audio URL.
        FeedItem audioInlineItem = item.inlineItems != null && item.inlineItems.size() > 0 && item.inlineItems.get(0).audioURL != null ? item.inlineItems.get(0) : null;
        String description;
        // Description priority: the item's own description when it is audio, then the audio inline
        // item's description, then the original's plain text.
        if (item.isAudio()) {
            description = item.description;
        } else if (audioInlineItem != null && audioInlineItem.isAudio()) {
            description = audioInlineItem.description;
        } else {
            description = original.getPlainText();
        }
        if (description != null && description.length() > 0) {
            // Capped at 1000 characters before display.
            description = JavaUtil.ellipsize(description, 1000);
            descriptionTextView.setVisibility(View.VISIBLE);
            // Section links are turned into links only when the item has at least one.
            if (item.sectionLinks != null && item.sectionLinks.size() > 0) {
                descriptionTextView.setText(FLTextUtil.linkifyWithDefaultColor(description, item.sectionLinks, section, item.flintAd, "sectionLink"));
            } else {
                descriptionTextView.setText(description);
            }
        } else {
            // Hidden when empty; shown again on a rebind that has a description.
            descriptionTextView.setVisibility(View.GONE);
        }

        StringBuilder sb = new StringBuilder();
        // dateCreated is in seconds and the long literal forces long math: 1,600,000,000 seconds
        // times 1000 is 1,600,000,000,000 ms, far beyond the int maximum of 2,147,483,647.
        sb.append(TimeUtil.formatTimeAgo(getContext(), original.dateCreated * 1000L));
        // The visibility name, when present, follows the age after the list separator.
        if (item.visibilityDisplayName != null) {
            sb.append(getResources().getString(R.string.list_tags_separator));
            sb.append(item.visibilityDisplayName);
        }
        ((FLTextIntf) rootView.findViewById(R.id.status_age)).setText(sb.toString());

        // Provenance text and image
        FLTextIntf provenance = (FLTextIntf) rootView.findViewById(R.id.provenance);
        FLChameleonImageView provenanceImage = (FLChameleonImageView) rootView.findViewById(R.id.provenance_image);
        String commentarySummary = SocialFormatter.getCommentarySummary(getContext(), displayedItem);
        // An empty or null summary hides the text and its icon and clears the old text.
        if (TextUtils.isEmpty(commentarySummary)) {
            provenance.setVisibility(View.GONE);
            provenanceImage.setVisibility(View.GONE);
            provenance.setText(null);
        } else {
            provenance.setText(commentarySummary);
            provenance.setVisibility(View.VISIBLE);
            // Without a config service the icon's visibility is left as it was.
            if (configService != null) {
                provenanceImage.setImageResource(FlipboardUtil.getSocialLikeIcon(configService));
                // The icon is always drawn in the not-liked state here.
                FlipboardUtil.setLikedState(provenanceImage, false, false);
                provenanceImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Only the toolbar is drawn, moved to its own position, and the bar's background and other
        // children are skipped; save and restore undo the translation afterwards.
        if (useToolbarCanvas) {
            canvas.save();
            canvas.translate(toolbar.getLeft(), toolbar.getTop());
            toolbar.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Null checks cover a view detached before bindItem ever ran.
        if (displayedItem != null) {
            displayedItem.removeObserver(this);
        }
        if (originalItem != null) {
            originalItem.removeObserver(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(@NonNull View view) {
        Tracker.onClick(view);
        // The context must be a FlipboardActivity; every view using this listener opens the same
        // item, whatever view was clicked.
        SocialHelper.openItemInSection(item, section, (FlipboardActivity) getContext(), "detail_button");
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem item, int count) {
        // The whole status area is rebuilt, and the count is not used.
        bindStatus(SocialBarTablet.this);
    }
}
