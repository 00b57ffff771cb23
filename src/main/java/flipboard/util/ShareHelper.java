/*
 * Static helpers for sharing and for magazine edits. Share targets travel through an Intent as a
 * flat list of keys and values: putSelectedShareTargets writes the list and
 * getSelectedShareTargets reads it back. Shared images are compressed to a pixel limit that
 * depends on the device class and the connection speed. Magazine add, remove, delete and update
 * requests are passed to FlipboardManager with observers. shareSection fetches a share link, then
 * either renders a section cover to a bitmap and sends it by email, or shares a plain invite text,
 * logging a usage event in both cases.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.util.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.section.cover.SectionCover;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.ContentShareable;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ShareHelper {

    public static final Log log = ShareActivity.log;

    /**
     * Reads the list as alternating keys and values. The loop stops at size minus one, so an odd
     * trailing key is dropped: [a, 1, b] gives {a=1}. Pairs with a null value are skipped, and a
     * missing or empty list returns null rather than an empty map.
     */
    public static Map<String, Object> getSelectedShareTargets(Intent intent) {
        Map<String, Object> shareTargetExtras;
        List<String> shareTargetExtrasList = intent.getStringArrayListExtra("flipboard.extra.selectedShareTargets");
        if (shareTargetExtrasList != null && shareTargetExtrasList.size() > 0) {
            shareTargetExtras = new ArrayMap<>();
            for (int i = 0; i < shareTargetExtrasList.size() - 1; i += 2) {
                String k = shareTargetExtrasList.get(i);
                String v = shareTargetExtrasList.get(i + 1);
                if (v != null) {
                    shareTargetExtras.put(k, v);
                }
            }
        } else {
            shareTargetExtras = null;
        }
        return shareTargetExtras;
    }

    public static String readShareImage(Activity activity, String src) {
        // maximum pixel count of the shared image
        int allowedMaxPixels = 589824;
        if (FlipboardManager.isLowEndDevice) {
            if (!NetworkManager.instance.hasFastConnection()) {
                allowedMaxPixels = 262144;
            }
        } else if (NetworkManager.instance.hasFastConnection()) {
            allowedMaxPixels = 2097152;
        }

        String path = null;
        try {
            path = FlipboardUtil.compressImageFile(activity, src, allowedMaxPixels);
        } catch (IOException ex) {
            Log.main.debug(ex);
        }
        // Null when compression throws IOException.
        return path;
    }

    public static void putSelectedShareTargets(Intent intent, Map<String, Object> shareTargetExtras) {
        if (shareTargetExtras != null && shareTargetExtras.size() > 0) {
            // Each entry takes two slots, the key and then value.toString(), so values always come
            // back as Strings after the round trip. A null or empty map adds no extra, and the
            // reader then returns null.
            ArrayList<String> extraList = new ArrayList<String>(shareTargetExtras.size() * 2);
            for (Map.Entry<String, Object> entry : shareTargetExtras.entrySet()) {
                extraList.add(entry.getKey());
                extraList.add(entry.getValue().toString());
            }
            intent.putStringArrayListExtra("flipboard.extra.selectedShareTargets", extraList);
        }
    }

    public static void removeItemFromMagazine(Section section, FeedItem item,
                                              Flap.TypedResultObserver<Map<String, Object>> observer) {
        final FlipboardManager s = FlipboardManager.instance;
        String magazineId = FlipboardUtil.getMagazineTarget(section, item);
        // Removal needs a magazine target and a current user who authored either the section or
        // the item. Otherwise only an error is logged and the observer is never notified.
        if (magazineId != null && (section.isAuthor(s.getUser()) || item.isAuthor(s.getUser()))) {
            s.removeFromMagazine(s.getUser(), magazineId, item, observer);
        } else {
            Log.main.error("can't remove item %s from magazine %s", item.getTitle(), magazineId);
        }
    }

    public static void addItemToMagazine(Section section, FeedItem item, Flap.TypedResultObserver<Map<String, Object>> observer) {
        final FlipboardManager s = FlipboardManager.instance;
        // The target comes from the section's TOC section, and the item is promoted to cover
        // there.
        String magazineId = section.getTocSection().magazineTarget;
        s.promoteToCover(s.getUser(), magazineId, item, observer);
    }

    public static void deleteMagazine(final String magazineId) {
        final FlipboardManager s = FlipboardManager.instance;
        s.deleteMagazine(s.getUser(), magazineId, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> responseMap) {
                log.info("magazine deleted %s", responseMap);
                // The local copy of the user's magazines changes only after the server reports
                // success.
                s.getUser().removeMagazine(magazineId);
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.info("deleting magazine failed %s", errorMessage);
            }
        });
    }

    public static void sendMagazineUpdate(String magazineId, String message) {
        final FlipboardManager s = FlipboardManager.instance;
        s.updateMagazine(s.getUser(), magazineId, message, new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> responseMap) {
                Log.main.info("success: %s", responseMap);
            }

            @Override
            public void notifyFailure(String errorMessage) {
                Log.main.info("failure: %s", errorMessage);
            }
        });
    }


    public static void shareSection(@NonNull final FlipboardActivity activity,
                                    final Section section,
                                    final boolean coverStyleShare,
                                    final String navFrom) {
        // The emitted pair holds the share URL first and the SMS text second. The work happens in
        // doOnNext, so the empty ObserverAdapter only starts the chain and ignores its results.
        FlapClient.shareSection(activity, section.getSectionId(), section.getTitle(), section.getImage(), true)
                .doOnNext(new Action1<Pair<String, String>>() {
                    @Override
                    public void call(Pair<String, String> pair) {
                        String url = pair.first;
                        String smsText = pair.second;
                        if (coverStyleShare) {
                            shareSectionCover(activity, section, url, smsText, navFrom);
                        } else {
                            inviteToContribute(activity, section, url, smsText, navFrom);
                        }
                    }
                }).compose(BindTransformer.<Pair<String, String>>bind(activity)).subscribe(new ObserverAdapter<Pair<String, String>>());
    }

    static void shareSectionCover(@NonNull final FlipboardActivity activity, final Section section, final String url, final String smsText, final String navFrom) {
        // Inflated without a parent, so the cover is rendered off screen and never shown.
        final SectionCover sectionCover = (SectionCover) View.inflate(activity, R.layout.section_cover, null);
        sectionCover.setOnSectionCoverReadyListener(new SectionCover.OnSectionCoverReadyListener() {
            @Override
            public void onCoverReady() {
                // Measures again at exact screen size inside the ready callback, so the bitmap
                // takes the view's measured dimensions at that point.
                sectionCover.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
                sectionCover.layout(0, 0, sectionCover.getMeasuredWidth(), sectionCover.getMeasuredHeight());
                // RGB_565 uses two bytes per pixel and has no alpha; a 1080 × 1920 cover takes
                // 4,147,200 bytes.
                Bitmap bitmap = Bitmap.createBitmap(sectionCover.getWidth(), sectionCover.getHeight(), Bitmap.Config.RGB_565);
                final Canvas canvas = new Canvas(bitmap);
                sectionCover.draw(canvas);

                Uri bitmapUri = SocialHelper.saveBitmapForShare(activity, bitmap);
                SocialHelper.shareInviteEmail(activity, section.getSectionCoverItem().authorDisplayName,
                        section.getTitle(), url, smsText, bitmapUri);
                // Recycled only after saveBitmapForShare has returned its Uri, because the pixels
                // are needed until the bitmap is saved.
                bitmap.recycle();
                UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.magazine_id, section.getSectionId())
                        .set(UsageEvent.CommonEventData.url, smsText)
                        .set(UsageEvent.CommonEventData.partner_id, section.getPartnerId())
                        .set(UsageEvent.CommonEventData.target_id, UsageEvent.InviteTarget.email)
                        .set(UsageEvent.CommonEventData.nav_from, navFrom)
                        .submit();
            }
        });

        // The listener is set before bind, so a ready callback that fires during bind is not
        // missed. The view is also laid out before bind, so the cover already has its screen size
        // while content is bound.
        sectionCover.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AndroidUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
        sectionCover.layout(0, 0, sectionCover.getMeasuredWidth(), sectionCover.getMeasuredHeight());
        sectionCover.bind(section, section.getSectionCoverItem());
    }

    static void inviteToContribute(@NonNull FlipboardActivity activity, final Section section, String url, String smsText, final String navFrom) {
        // The format string receives the section title first and the share URL second.
        final String message = String.format(FlipboardApplication.instance.getString(
                R.string.message_invite_to_contribute_body), section.getTitle(), url);
        AndroidUtil.shareText(activity, message);
        // Same usage event as the cover path, but with no target_id, since no specific channel is
        // chosen.
        UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.magazine_id, section.getSectionId())
                .set(UsageEvent.CommonEventData.url, smsText)
                .set(UsageEvent.CommonEventData.partner_id, section.getPartnerId())
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }

    /**
     * A null item is replaced by a new "post" item. The shared object only fills a title or source
     * URL that is empty, never overwriting one, and a passed-in item is changed in place.
     */
    public static FeedItem prepareShareItem(FeedItem item, ContentShareable sharedObject) {
        FeedItem shareItem;
        if (item == null) {
            shareItem = new FeedItem("post");
        } else {
            shareItem = item;
        }
        if (sharedObject != null) {
            if (TextUtils.isEmpty(shareItem.title)) {
                shareItem.title = sharedObject.getSharingTitle();
            }
            if (TextUtils.isEmpty(shareItem.getSourceURL())) {
                shareItem.sourceURL = sharedObject.getSharingUrl();
            }
        }
        return shareItem;
    }
}
