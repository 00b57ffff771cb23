/*
 * Static helpers for sharing and managing magazines. They carry selected share targets through an
 * Intent as a flat string list, fill a share item from a ContentShareable, and compress an image
 * with a size cap chosen by device class and network. Magazine edits (remove, promote, delete,
 * rename, reorder) are forwarded to FlipboardManager for the current user. The invite path asks
 * FlapClient for an invite link and URL, then either renders the section cover off-screen and
 * emails it as an image, or shares a formatted text; both log a tap_invite_contributor usage
 * event.
 */
package flipboard.util.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.section.cover.SectionCover;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.ContentShareable;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ShareHelper {

    /**
     * Shares FlipboardActivity's logger, so messages from here appear under the same log.
     */
    public static final Log log = FlipboardActivity.log;

    /**
     * Flattens the map into alternating key and value strings: {twitter=true} becomes
     * ["twitter","true"]. Values pass through toString, so each must be non-null, and their types
     * are lost. A null or empty map adds no extra.
     */
    public static void putSelectedShareTargets(Intent intent, Map<String, Object> selectedShareTargets) {
        if (selectedShareTargets != null && selectedShareTargets.size() > 0) {
            ArrayList<String> strings = new ArrayList<>(selectedShareTargets.size() * 2);
            for (Map.Entry<String, Object> entry : selectedShareTargets.entrySet()) {
                strings.add(entry.getKey());
                strings.add(entry.getValue().toString());
            }
            intent.putStringArrayListExtra("flipboard.extra.selectedShareTargets", strings);
        }
    }

    /**
     * Reverses putSelectedShareTargets, but every value comes back as a String. The bound size - 1
     * drops a trailing unpaired element, and pairs with a null value are skipped. Returns null
     * when the extra is missing or empty.
     */
    public static Map<String, Object> getSelectedShareTargets(Intent intent) {
        List<String> strings = intent.getStringArrayListExtra("flipboard.extra.selectedShareTargets");
        if (strings != null && strings.size() > 0) {
            Map<String, Object> selectedShareTargets = new ArrayMap<>();
            for (int i = 0; i < strings.size() - 1; i += 2) {
                String k = strings.get(i);
                String v = strings.get(i + 1);
                if (v != null) {
                    selectedShareTargets.put(k, v);
                }
            }
            return selectedShareTargets;
        }
        return null;
    }

    /**
     * Creates a new "post" item when none is given. Title and source URL are taken from the
     * shareable only when they are empty, so existing values are kept.
     */
    public static FeedItem fillShareItem(FeedItem feedItem, ContentShareable contentShareable) {
        if (feedItem == null) {
            feedItem = new FeedItem("post");
        }
        if (contentShareable != null) {
            if (TextUtils.isEmpty(feedItem.title)) {
                feedItem.title = contentShareable.getSharingTitle();
            }
            if (TextUtils.isEmpty(feedItem.getSourceURL())) {
                feedItem.sourceURL = contentShareable.getSharingUrl();
            }
        }
        return feedItem;
    }

    public static String loadImageForShare(Activity activity, String imageUrl) {
        int maxSize;
        // The cap depends on device class and network. Low-end devices get 589824 (576 × 1024) on
        // Wi-Fi and 262144 (256 × 1024) otherwise; other devices get 2097152 (2 × 1024 × 1024) and
        // 589824.
        if (FlipboardManager.isLowEndDevice) {
            maxSize = NetworkManager.instance.isOnWifi() ? 589824 : 262144;
        } else {
            maxSize = NetworkManager.instance.isOnWifi() ? 2097152 : 589824;
        }
        try {
            return FlipboardUtil.compressImageFile(activity, imageUrl, maxSize);
        } catch (IOException e) {
            Log.main.logException(e);
            return null;
        }
    }

    public static void removeItemFromMagazine(Section section, FeedItem feedItem, Flap.TypedResultObserver<Map<String, Object>> observer) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        String magazineTarget = FlipboardUtil.getMagazineTarget(section, feedItem);

        // Removal happens only when the item has a magazine target and the user authored the
        // section or the item. Otherwise a warning is logged and the observer is never called.
        if (magazineTarget != null && (section.isAuthor(flipboardManager.getUser()) || feedItem.isAuthor(flipboardManager.getUser()))) {
            flipboardManager.removeFromMagazine(flipboardManager.getUser(), magazineTarget, feedItem, observer);
        } else {
            Log.main.warning("can't remove item %s from magazine %s", feedItem.getTitle(), magazineTarget);
        }
    }

    public static void addItemToMagazine(Section section, FeedItem feedItem, Flap.TypedResultObserver<Map<String, Object>> observer) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // The target comes from the section's TOC entry, and the item is sent through
        // promoteToCover with the caller's observer.
        String magazineTarget = section.getTocSection().magazineTarget;
        flipboardManager.promoteToCover(flipboardManager.getUser(), magazineTarget, feedItem, observer);
    }

    public static void deleteMagazine(final String magazineId) {
        final FlipboardManager flipboardManager = FlipboardManager.instance;
        // The magazine is removed from the local user only after the server reports success; on
        // failure the local list is unchanged.
        flipboardManager.deleteMagazine(flipboardManager.getUser(), magazineId, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> obj) {
                log.info("magazine deleted %s", obj);
                flipboardManager.getUser().removeMagazine(magazineId);
            }

            @Override
            public void notifyFailure(String message) {
                log.info("deleting magazine failed %s", message);
            }
        });
    }

    public static void renameMagazine(String magazineId, String title) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // The magazine must already be in the user's list, or the assignment below dereferences
        // null.
        Magazine magazine = flipboardManager.getUser().findMagazine(magazineId);
        // The title changes locally before the server call and is not rolled back if the update
        // fails.
        magazine.title = title;
        flipboardManager.getUser().updateMagazine(magazine, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> map) {
                Log.main.info("success: %s", map);
            }

            @Override
            public void notifyFailure(String errorMessage) {
                Log.main.info("failure: %s", errorMessage);
            }
        });
    }

    /** Moves the magazine after anchorId on the server; a null anchor moves it to the front. */
    public static void reorderMagazine(String magazineId, String anchorId) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // Both callbacks only log, so a failed move leaves nothing changed locally and shows no
        // error.
        flipboardManager.moveMagazine(flipboardManager.getUser(), magazineId, anchorId, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> map) {
                Log.main.info("success: %s", map);
            }

            @Override
            public void notifyFailure(String errorMessage) {
                Log.main.info("failure: %s", errorMessage);
            }
        });
    }

    public static void shareMagazineInvite(@NonNull final FlipboardActivity activity, final Section section, final boolean asImageShare, final String navFrom) {
        // The requested pair carries the invite link first and the URL used for usage logging
        // second. The work runs in doOnNext, and the stream is composed with the activity binding
        // before subscribing.
        FlapClient.shareSection(activity, section.getSectionId(), section.getTitle(), section.getImage(), true)
                .doOnNext(new Action1<Pair<String, String>>() {
                    @Override
                    public void call(Pair<String, String> urlData) {
                        final String inviteLink = urlData.first;
                        final String url = urlData.second;
                        if (asImageShare) {
                            shareInviteWithCover(activity, section, inviteLink, url, navFrom);
                        } else {
                            shareInviteText(activity, section, inviteLink, url, navFrom);
                        }
                    }
                })
                .compose(BindTransformer.<Pair<String, String>>bindActivity(activity))
                .subscribe(new ObserverAdapter<Pair<String, String>>());
    }

    public static void shareInviteWithCover(@NonNull final FlipboardActivity activity, final Section section, final String inviteLink, final String url, final String navFrom) {
        // The cover is inflated with no parent and never attached, so it is sized and drawn by
        // hand. The ready listener is set before bind so it is in place when the cover reports
        // ready.
        final SectionCover cover = (SectionCover) View.inflate(activity, R.layout.section_cover, null);
        cover.setOnSectionCoverReadyListener(new SectionCover.OnSectionCoverReadyListener() {
            @Override
            public void onCoverReady() {
                // Measured again at full screen size when ready, because the bound content may
                // differ from the first layout.
                cover.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
                cover.layout(0, 0, cover.getMeasuredWidth(), cover.getMeasuredHeight());
                // RGB_565 uses two bytes per pixel, so a 1080 × 1920 screen needs 1080 × 1920 × 2
                // = 4,147,200 bytes.
                Bitmap screenBitmap = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(screenBitmap);
                cover.draw(canvas);
                Uri imageURI = SocialHelper.saveBitmapForShare(activity, screenBitmap);
                SocialHelper.sendEmailInvite(activity, section.getSectionCoverItem().authorDisplayName, section.getTitle(), inviteLink, url, imageURI);
                // The bitmap is recycled after it has been saved and handed to the email invite;
                // it cannot be drawn or read after this.
                screenBitmap.recycle();

                // The event marks email as the invite target, which the text path does not set.
                UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.magazine_id, section.getSectionId())
                        .set(UsageEvent.CommonEventData.url, url)
                        .set(UsageEvent.CommonEventData.partner_id, section.getPartnerId())
                        .set(UsageEvent.CommonEventData.target_id, UsageEvent.InviteTarget.email)
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .submit();
            }
        });
        // An initial layout at screen size before bind gives the cover real dimensions to bind
        // against.
        cover.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
        cover.layout(0, 0, cover.getMeasuredWidth(), cover.getMeasuredHeight());
        cover.bind(section, section.getSectionCoverItem());
    }

    public static void shareInviteText(@NonNull FlipboardActivity activity, Section section, String inviteLink, String url, String navFrom) {
        // The string resource is formatted with the section title, then the invite link, in that
        // order.
        AndroidUtil.shareText(activity,
                String.format(FlipboardApplication.instance.getString(R.string.message_invite_to_contribute_body), section.getTitle(), inviteLink));
        // Same event as the cover path but without a target_id, since the text share doesn't fix a
        // channel.
        UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.magazine_id, section.getSectionId())
                .set(UsageEvent.CommonEventData.url, url)
                .set(UsageEvent.CommonEventData.partner_id, section.getPartnerId())
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }
}
