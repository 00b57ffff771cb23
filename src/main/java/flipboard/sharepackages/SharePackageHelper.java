/*
 * Builds and starts Android share intents for a feed item or a bare URL. shareItem and shareUrl
 * each return a cold Observable chain: an optional image Uri is wrapped in a SharePackage, the
 * short URL and share text are filled in on the io scheduler, and then on the main thread the
 * package goes to an SMS-style app, to one pinned messaging package, or into the caller's intent
 * through fillIntentForItem or fillIntentForUrl. renderPackageImage supplies the image by drawing
 * an inflated SharePackageView once it reports ready. Nothing runs until the caller subscribes.
 */
package flipboard.sharepackages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLToast;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;
import flipboard.util.FlipboardUtil;

import java.io.File;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class SharePackageHelper {
    /**
     * bind is called right away, but drawing waits for the view's ready event. Because
     * readySubject replays, a ready event fired before subscription still reaches the map. The
     * bitmap uses the view's measured size in RGB_565, at 2 bytes per pixel: a 1000x600 view takes
     * 1,200,000 bytes. It is recycled once the JPEG has been written, and the returned Uri points
     * to that file.
     */
    public static Observable<Uri> renderPackageImage(final FlipboardActivity activity, final Section section, FeedItem item, final boolean lazyLoadImages) {
        // With a null parent the root's XML layout params are not applied, and the layout root
        // must be a SharePackageView or the cast throws.
        final SharePackageView itemView = (SharePackageView) activity.getLayoutInflater().inflate(R.layout.package_article, null);
        Observable<Uri> filled = itemView.getReadyEvents().map(new Func1<SharePackageView, Uri>() {
            @Override
            public android.net.Uri call(SharePackageView sharePackageView) {
                Bitmap bitmap = Bitmap.createBitmap(sharePackageView.getMeasuredWidth(), sharePackageView.getMeasuredHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                sharePackageView.draw(canvas);
                Uri uri = saveBitmapToUri(bitmap, activity);
                bitmap.recycle();
                return uri;
            }
        });
        itemView.bind(section, item, lazyLoadImages);
        return filled;
    }

    /**
     * Joins four HTML blocks inside one paragraph: header, sender line, message and link. The
     * title fills both placeholders of the localized message string as well as the header.
     */
    public static String buildGiftEmailHtml(String title, String author, String url) {
        String header = Format.format("<h2 style=\"font-family: georgia; font-weight: 100\">Flipboard for %s</h2>", title);
        String fromText = Format.format("<p style=\"font-family: georgia; color: #999999\"><em>From </em>%s</p>", author);
        String message = Format.format("<p style=\"font-family: georgia\">%s</p>",
                Format.format(FlipboardApplication.instance.getResources().getString(R.string.receive_gift_of_flipboard_email_message),
                        title, title));
        String link = Format.format("<h3 style=\"font-family: sans-serif; color: #0099cc;\"><a href=\"%s\"><u>Open Gift</u></h3></a>", url);
        return Format.format("<p>\n%s\n%s\n%s\n%s\n</p>",
                header, fromText, message, link);
    }


    /**
     * Tries the templates in a fixed order. Public magazine, topic and public profile each need a
     * non-null sectionUrl. Then come gift, then section item, then the no-section fallback. For
     * example, a public magazine with a sectionUrl, a titled item and no image uses the with-title
     * magazine template with title, shortURL, section title and sectionUrl. A private magazine
     * fails the first and third checks and falls through to the item-type branches.
     */
    public static String buildShareText(FlipboardActivity activity, Section section, FeedItem item, @NonNull String shortURL, @Nullable String sectionUrl, boolean hasImage) {
        // The title is left out whenever an image is attached or the item has no title.
        boolean needTitle = !hasImage && item.title != null;

        if (sectionUrl != null && section.isMagazine() && !section.isPrivate()) {
            if (needTitle) {
                return Format.format(activity.getString(R.string.share_package_story_magazine_with_title), item.getTitle(), shortURL, section.getTitle(), sectionUrl);
            } else {
                return Format.format(activity.getString(R.string.share_package_story_magazine), shortURL, section.getTitle(), sectionUrl);
            }
        } else if (sectionUrl != null && section.isTopic()) {
            if (needTitle) {
                return Format.format(activity.getString(R.string.share_package_story_topic_with_title), item.getTitle(), shortURL, section.getTitle(), sectionUrl);
            } else {
                return Format.format(activity.getString(R.string.share_package_story_topic), shortURL, section.getTitle(), sectionUrl);
            }
        } else if (sectionUrl != null && section.isProfile() && !section.isPrivate()) {
            if (needTitle) {
                return Format.format(activity.getString(R.string.share_package_story_generic_with_title), item.getTitle(), shortURL, section.getTitle(), sectionUrl);
            } else {
                return Format.format(activity.getString(R.string.share_package_story_generic), shortURL, section.getTitle(), sectionUrl);
            }
        } else if (item.isGift()) {
            return Format.format(activity.getString(R.string.send_gift_of_flipboard_message), item.title,
                    shortURL);
        } else if (item.isSection()) {
            return Format.format(activity.getString(R.string.you_might_like_section_on_flipboard_format),
                    shortURL);
        } else {
            // No shareable section: share the item link only.
            if (needTitle) {
                return Format.format(activity.getString(R.string.share_package_story_no_section_with_title), item.getTitle(), shortURL);
            } else {
                return Format.format(activity.getString(R.string.share_package_story_no_section), shortURL);
            }
        }
    }

    /**
     * The caller's intent must name an explicit component; getComponent() returning null throws
     * here, before any Observable exists. Only items that have an image and are flipmag items get
     * a rendered card. The usage event is submitted after dispatch, so it is not sent if dispatch
     * throws.
     */
    public static Observable<?> shareItem(final FlipboardActivity activity, final Section section, final FeedItem item, @NonNull final Intent intent, final String navFrom) {
        final String packageName = intent.getComponent().getPackageName();
        final boolean lazyLoadImages = !"com.facebook.orca".equals(packageName);
        // Observable.just(null) emits one null item, so the rest of the chain still runs once,
        // with imageUri left null.
        Observable<Uri> imageToShare = item.hasImage() && item.isFlipmagItem() ?
                renderPackageImage(activity, section, item, lazyLoadImages) :
                Observable.just(null);

        return imageToShare
                .map(new Func1<Uri, SharePackage>() {
                    @Override
                    public SharePackage call(Uri uri) {
                        SharePackage sharePackage = new SharePackage();
                        sharePackage.imageUri = uri;
                        sharePackage.id = item.getIdString();
                        // The source URL is the item's sharing URL keyed by its own id string.
                        sharePackage.sourceURL = item.getSharingURL(item.getIdString());
                        return sharePackage;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(sourceUrlAsShortUrlForItem(activity, section, item))
                .doOnNext(new Action1<SharePackage>() {
                    @Override
                    public void call(SharePackage sharePackage) {
                        boolean hasImage = sharePackage.imageUri != null;
                        sharePackage.text = buildShareText(activity, section, item, sharePackage.shortURL, sharePackage.sectionUrl, hasImage);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<SharePackage>() {
                    @Override
                    public void call(SharePackage sharePackage) {
                        // Messaging apps and WhatsApp get the prepared text and image directly.
                        switch (packageName) {
                            // These three packages get a direct ACTION_SEND pinned to that
                            // package, built from the prepared text and image rather than the
                            // caller's intent.
                            case "com.android.mms":
                            case "com.google.android.talk":
                            case "com.google.android.apps.messaging":
                                shareViaSms(activity, sharePackage, packageName);
                                break;
                            case "com.whatsapp":
                                shareViaWhatsApp(activity, sharePackage);
                                break;
                            default:
                                fillIntentForItem(intent, sharePackage, activity, item);
                        }
                        // Section items are logged under the section category, everything else
                        // under item, with the target package as extra data.
                        UsageEvent event = UsageHelper.createItemEvent(item.isSection() ? UsageEvent.EventCategory.section : UsageEvent.EventCategory.item, UsageEvent.EventAction.share, section, item, packageName);
                        event.set(UsageEvent.CommonEventData.nav_from, navFrom);
                        event.submit();
                    }
                });
    }

    /**
     * Same pipeline as shareItem, but imageToShare emits a single null Uri, so no image is
     * attached on any path. No usage event is submitted here.
     */
    public static Observable<?> shareUrl(final FlipboardActivity activity, final String title, final String excerpt, final String imageUrl, final String contextUrl, @NonNull final Intent intent, final String navFrom) {
        final String packageName = intent.getComponent().getPackageName();
        final boolean lazyLoadImages = "com.facebook.orca".equals(packageName);
        Observable<Uri> imageToShare = TextUtils.isEmpty(imageUrl) ? Observable.just(null) :
                Observable.just(null);

        return imageToShare
                .map(new Func1<Uri, SharePackage>() {
                    @Override
                    public SharePackage call(Uri uri) {
                        SharePackage sharePackage = new SharePackage();
                        sharePackage.imageUri = uri;
                        // Only the URL is set; the package carries no item id.
                        sharePackage.sourceURL = contextUrl;
                        return sharePackage;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(sourceUrlAsShortUrl(activity))
                .doOnNext(new Action1<SharePackage>() {
                    @Override
                    public void call(SharePackage sharePackage) {
                        boolean hasImage = sharePackage.imageUri != null;
                        sharePackage.text = buildUrlShareText(activity, title, excerpt, imageUrl, contextUrl, sharePackage.shortURL, sharePackage.sectionUrl, hasImage);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<SharePackage>() {
                    @Override
                    public void call(SharePackage sharePackage) {
                        // Messaging apps and WhatsApp get the prepared text and image directly.
                        switch (packageName) {
                            case "com.android.mms":
                            case "com.google.android.talk":
                            case "com.google.android.apps.messaging":
                                shareViaSms(activity, sharePackage, packageName);
                                break;
                            case "com.whatsapp":
                                shareViaWhatsApp(activity, sharePackage);
                                break;
                            default:
                                fillIntentForUrl(intent, sharePackage, activity, title, excerpt, imageUrl, contextUrl);
                        }
                    }
                });
    }

    /**
     * Fills the share intent with subject, text and, for mail apps, the image, then starts it.
     */
    public static void fillIntentForItem(@NonNull Intent intent, @NonNull SharePackage sharePackage, @NonNull FlipboardActivity activity, @NonNull FeedItem item) {
        // The short URL is preferred; without one the item's source URL is used as the link.
        final String link = sharePackage.shortURL != null ? sharePackage.shortURL : item.getSourceURL();
        final String contentType;
        boolean isHtml = false;

        // Opens the target activity as its own document in recents rather than inside this task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        intent.putExtra(Intent.EXTRA_TEXT, link);

        // One variable is reused: first it holds the subject, then from the mail check on it holds
        // the body text.
        String shareTextSubject;
        String titleString = item.title != null ? item.title : "";

        // The subject is a type label, a colon and the title; a video titled X gives the video
        // label, then ": X". Section and gift items use their own templates, and any other type
        // sets no subject extra.
        if (item.isPost()) {
            shareTextSubject = Format.format("%s: %s", activity.getString(R.string.article), titleString);
        } else if (item.isVideo()) {
            shareTextSubject = Format.format("%s: %s", activity.getString(R.string.video), titleString);
        } else if (item.isImage()) {
            shareTextSubject = Format.format("%s: %s", activity.getString(R.string.picture), titleString);
        } else if (item.isAlbum()) {
            shareTextSubject = Format.format("%s: %s", activity.getString(R.string.album), titleString);
        } else if (item.isAudio()) {
            shareTextSubject = Format.format("%s: %s", activity.getString(R.string.audio), titleString);
        } else if (item.isSection()) {
            shareTextSubject = Format.format(activity.getString(R.string.you_might_like_section_on_flipboard_format), titleString);
        } else if (item.isGift()) {
            shareTextSubject = Format.format(activity.getString(R.string.receive_gift_of_flipboard_email_title), item.getAuthorDisplayName(), titleString);
        } else {
            shareTextSubject = null;
        }

        if (shareTextSubject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTextSubject);
        }

        // Any component whose string form contains "mail" gets an HTML body. Locale.US keeps the
        // lowercasing the same in every device locale.
        if (intent.getComponent().toString().toLowerCase(Locale.US).contains("mail")) {
            isHtml = true;
            if (item.isGift()) {
                shareTextSubject = buildGiftEmailHtml(item.getTitle(), item.getAuthorDisplayName(), link);
            } else {
                String htmlText = item.getStrippedExcerptText();
                if (!TextUtils.isEmpty(htmlText)) {
                    // text/html is set only when an excerpt exists. Gifts and empty excerpts keep
                    // the intent's current type unless an image is attached later.
                    intent.setType("text/html");
                    // Strip out soft-hyphens.
                    shareTextSubject = htmlText.replaceAll(String.valueOf((char) 173), "");

                    // Truncate at 300 chars.
                    if (shareTextSubject.length() > 300) {
                        // A 450-character excerpt becomes its first 297 characters plus "...", 300
                        // in all.
                        shareTextSubject = Format.format("%s...", shareTextSubject.substring(0, 297));
                    }
                } else {
                    shareTextSubject = null;
                }
            }

            // Used only if an image Uri is attached below.
            contentType = "image/jpeg";
        } else {
            if (item.isGift()) {
                shareTextSubject = Format.format(activity.getString(R.string.send_gift_of_flipboard_message), item.title,
                        link);
            } else {
                // Outside mail, the body starts as the plain item title.
                shareTextSubject = item.title;
                intent.setType("text/plain");
            }
            contentType = "text/plain";
        }


        // An empty body becomes just the link: an anchor, or for sections the section template
        // with the link, in mail, and the bare URL elsewhere.
        if (TextUtils.isEmpty(shareTextSubject)) {
            if (isHtml) {
                shareTextSubject = item.isSection() ?
                        Format.format(activity.getString(R.string.check_out_section_format), titleString, link, link) :
                        Format.format("<a href=%s>%s</a>", link, link);
            } else {
                shareTextSubject = link;
            }
        } else {
            // Only add the link when no URL is found in the text.
            if (AndroidUtil.extractUrls(shareTextSubject, 0).isEmpty()) {
                if (isHtml) {
                    shareTextSubject = item.isSection() ?
                            Format.format("%s<br/><br/>%s", Format.format(activity.getString(R.string.check_out_section_format), titleString, link, link), shareTextSubject) :
                            Format.format("%s<br/><br/><a href=%s>%s</a>", shareTextSubject, link, link);
                } else {
                    shareTextSubject = Format.format("%s\n\n%s", shareTextSubject, link);
                }
            }
        }


        // Gifts get no footer. Html.fromHtml turns the markup into a Spanned, so the mail app gets
        // styled text rather than raw tags.
        if (isHtml) {
            if (!item.isGift()) {
                shareTextSubject = Format.format("%s<br/><br/>%s", shareTextSubject,
                        Format.format(activity.getString(R.string.email_body_footer_format),
                                "http://flipboard.com", FlipboardManager.instance.getNowUrl()));
            }

            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareTextSubject));
            final Uri imageUri = sharePackage.imageUri;
            // The image is attached only on the mail path; other apps get text only from this
            // method.
            if (imageUri != null) {
                // Send the attachment that was loaded in the background.
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Image type should be image/jpeg when sharing JPEGs.
                intent.setType(contentType);
            }
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, shareTextSubject);
        }

        // If the component cannot be started, the exception is not caught here and reaches the
        // subscriber as an error.
        activity.startActivity(intent);
    }

    /**
     * Follows the same steps as fillIntentForItem, but the subject is always the article label
     * plus the title. There is no branching on item type or gift, and mail bodies always get the
     * footer.
     */
    public static void fillIntentForUrl(@NonNull Intent intent, @NonNull SharePackage sharePackage, @NonNull FlipboardActivity activity, String title, String excerpt, String imageUrl, String sourcUrl) {
        final String link = sharePackage.shortURL != null ? sharePackage.shortURL : sourcUrl;
        final String contentType;
        boolean isHtml = false;

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        intent.putExtra(Intent.EXTRA_TEXT, link);

        String shareTextSubject;

        shareTextSubject = Format.format("%s: %s", activity.getString(R.string.article), title);


        if (shareTextSubject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTextSubject);
        }

        if (intent.getComponent().toString().toLowerCase(Locale.US).contains("mail")) {
            isHtml = true;
            // The mail body starts from the excerpt; outside mail it starts from the title.
            shareTextSubject = excerpt;
            if (!TextUtils.isEmpty(shareTextSubject)) {
                intent.setType("text/html");
                // Strip out soft-hyphens.
                shareTextSubject = shareTextSubject.replaceAll(String.valueOf((char) 173), "");

                // Truncate at 300 chars.
                if (shareTextSubject.length() > 300) {
                    // Same 300-character cap as for items: 297 characters plus "...".
                    shareTextSubject = Format.format("%s...", shareTextSubject.substring(0, 297));
                }
            } else {
                shareTextSubject = null;
            }
            contentType = "image/jpeg";
        } else {
            shareTextSubject = title;
            intent.setType("text/plain");
            contentType = "text/plain";
        }


        if (TextUtils.isEmpty(shareTextSubject)) {
            if (isHtml) {
                shareTextSubject = Format.format("<a href=%s>%s</a>", link, link);
            } else {
                shareTextSubject = link;
            }
        } else {
            // Only add the link when no URL is found in the text.
            if (AndroidUtil.extractUrls(shareTextSubject, 0).isEmpty()) {
                if (isHtml) {
                    shareTextSubject = Format.format("%s<br/><br/><a href=%s>%s</a>", shareTextSubject, link, link);
                } else {
                    shareTextSubject = Format.format("%s\n\n%s", shareTextSubject, link);
                }
            }
        }


        if (isHtml) {
            shareTextSubject = Format.format("%s<br/><br/>%s", shareTextSubject,
                    Format.format(activity.getString(R.string.email_body_footer_format),
                            "http://flipboard.com", FlipboardManager.instance.getNowUrl()));


            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareTextSubject));
            final Uri imageUri = sharePackage.imageUri;
            if (imageUri != null) {
                // Send the attachment that was loaded in the background.
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Image type should be image/jpeg when sharing JPEGs.
                intent.setType(contentType);
            }
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, shareTextSubject);
        }

        activity.startActivity(intent);
    }


    /**
     * Launch an intent to send an SMS, attaching the image if the share package has one.
     */
    public static void shareViaSms(Activity activity, SharePackage sharePackage, @Nullable String packageName) {
        Intent intentShareSMS = new Intent(Intent.ACTION_SEND);
        // With no package the intent stays implicit, and the system picks a handler.
        if (packageName != null) {
            intentShareSMS.setPackage(packageName);
        }
        // The text goes under both "sms_body" and EXTRA_TEXT, so apps that read either key get it.
        intentShareSMS.putExtra("sms_body", sharePackage.text);
        intentShareSMS.putExtra(Intent.EXTRA_TEXT, sharePackage.text);

        final Uri imageUri = sharePackage.imageUri;
        if (imageUri != null) {
            // Send the attachment that was loaded in the background.
            intentShareSMS.putExtra(Intent.EXTRA_STREAM, imageUri);
            intentShareSMS.setType("image/jpeg");
        } else {
            intentShareSMS.setType("text/plain");
        }

        // Lets the receiving app read the FileProvider content Uri of the attached image.
        intentShareSMS.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Unlike shareViaWhatsApp, a missing handler is not caught here.
        activity.startActivity(intentShareSMS);
    }

    /**
     * Pinned to one package. If it is not installed, the ActivityNotFoundException becomes a
     * toast, so shareItem still goes on to submit its usage event.
     */
    public static void shareViaWhatsApp(Activity activity, SharePackage sharePackage) {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("com.whatsapp");

        sendIntent.putExtra(Intent.EXTRA_TEXT, sharePackage.text);

        final Uri imageUri = sharePackage.imageUri;
        if (imageUri != null) {
            // Send the attachment that was loaded in the background.
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Image type should be image/jpeg when sharing JPEGs.
            sendIntent.setType("image/jpeg");
        } else {
            sendIntent.setType("text/plain");
        }

        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            new FLToast(activity, "WhatsApp is not installed.").show();

        }

    }

    /**
     * Names the file after the current time in milliseconds under a "share_images" folder. If the
     * bitmap or file is null, the result is null and the share goes out text-only. The authority
     * must match a declared FileProvider covering that folder, or getUriForFile throws
     * IllegalArgumentException.
     */
    public static Uri saveBitmapToUri(Bitmap bitmap, Activity activity) {
        if (bitmap == null) {
            return null;
        }

        Uri returnUri = null;
        final File file = AndroidUtil.getFile(activity, "share_images",
                System.currentTimeMillis() + ".jpg");
        if (file != null) {
            FlipboardUtil.saveBitmapAsJpeg(bitmap, file);

            returnUri = FileProvider.getUriForFile(activity, FlipboardManager.fileProviderAuthority, file);
        }

        return returnUri;
    }

    /**
     * Does not contact any service: it copies sourceURL into shortURL and emits synchronously, so
     * the following steps stay on the io thread.
     */
    public static Func1<SharePackage, Observable<SharePackage>> sourceUrlAsShortUrlForItem(final FlipboardActivity activity, final Section section, final FeedItem item) {
        return new Func1<SharePackage, Observable<SharePackage>>() {
            @Override
            public Observable<SharePackage> call(SharePackage sharePackage) {
                sharePackage.shortURL = sharePackage.sourceURL;
                return Observable.just(sharePackage);
            }
        };
    }

    /**
     * Same copy as sourceUrlAsShortUrlForItem, for the URL pipeline.
     */
    public static Func1<SharePackage, Observable<SharePackage>> sourceUrlAsShortUrl(final FlipboardActivity activity) {
        return new Func1<SharePackage, Observable<SharePackage>>() {
            @Override
            public Observable<SharePackage> call(SharePackage sharePackage) {
                sharePackage.shortURL = sharePackage.sourceURL;
                return Observable.just(sharePackage);
            }
        };
    }

    /**
     * Fills the no-section story template with the source URL alone.
     */
    public static String buildUrlShareText(FlipboardActivity activity, String title, String excerpt, String imageUrl, String sourcUrl, @NonNull final String shortURL, @Nullable String sectionUrl, boolean hasImage) {
        return Format.format(activity.getString(R.string.share_package_story_no_section), sourcUrl);
    }
}
