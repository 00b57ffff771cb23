/*
 * Receives content shared from other apps and routes it into a flip bottom sheet. onCreate reads
 * the intent extras and turns a shared stream into a local image path, a URL, or text read from a
 * plain-text file, refusing files inside the app's own data directory. A found URL is resolved by
 * the flipus call off the main thread into a source URL plus the first available small image,
 * while a local image goes straight to shareItem. shareItem builds a FlipUIController, shows its
 * view in the bottom sheet and finishes the activity when the sheet is dismissed. Input with
 * neither a URL nor an image is forwarded whole to ComposeActivity.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BaseViewTransformer;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.ViewTransformer;

import flipboard.briefing.BriefingRecorder;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FlipUIController;
import flipboard.model.FeedItem;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.service.FlapClient;
import flipboard.service.FlapException;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.usage.UsageHelper;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.share.SocialHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareActivity extends FlipboardActivity {

    /**
     * Usage source handed to the flip event and to FlipUIController. It defaults to "other_app"
     * when the extra is absent.
     */
    public String navigatingFrom;

    @BindView(R.id.background) public View background;
    @BindView(R.id.preview_image) public FLMediaView previewImage;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If finish was already requested during base setup, nothing else is built.
        if (isFinishing()) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        // With no extras there is nothing to share, so setup stops before any layout is set.
        if (extras == null) {
            return;
        }

        // Bottom sheet support is switched on before the layout is set. The sheet is then made
        // transparent with no default transformer, so any dimming comes only from the transformer
        // that shareItem passes in.
        setBottomSheetEnabled(true);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        bottomSheetLayout.setBackgroundColor(Color.TRANSPARENT);
        bottomSheetLayout.setDefaultViewTransformer(null);

        final Section shareSection;
        // The section is optional; when the extra is absent, null is passed through to
        // FlipUIController.
        if (extras.containsKey("extra_section_id")) {
            shareSection = flipboardManager.getUser().findSectionById(extras.getString("extra_section_id"));
        } else {
            shareSection = null;
        }

        navigatingFrom = extras.getString("flipboard.extra.navigating.from", "other_app");
        if ("briefing".equals(extras.getString("extra_nav_from"))) {
            BriefingRecorder.INSTANCE.markBriefingSeen();
        }

        String text = extras.getString(Intent.EXTRA_TEXT);
        Uri uriToImage = (Uri) extras.get(Intent.EXTRA_STREAM);

        log.print("User wants to share this text: " + text);
        log.printf("and these are the extras %s", extras);

        String localImageUri = null;
        if (uriToImage != null) {
            log.printf("User wants to share this URI: %s", uriToImage);

            // see if it's local
            localImageUri = FlipboardUtil.getImagePathFromUri(uriToImage, this);
            if (localImageUri != null) {
                // A resolved path that is really a web address is treated as shared text, so the
                // URL branch below picks it up, and the image path is cleared.
                if (localImageUri.startsWith("http://") || localImageUri.startsWith("https://")) {
                    text = localImageUri;
                    localImageUri = null;
                } else {
                    File localImage = new File(localImageUri);
                    // Files whose path resolves into this app's data directory are never flipped;
                    // the user gets the generic error and the activity ends.
                    if (isInPrivateDataDir(localImage)) {
                        log.printf("Refusing to share a file from the app data folder: %s", localImageUri);
                        getToast().showError(getString(R.string.flip_error_generic));
                        finish();
                        return;
                    }

                    String mimeType = HttpUtil.getMimeType(localImageUri);
                    // A plain-text file is read as the share text instead of being treated as an
                    // image.
                    if (mimeType != null && mimeType.equalsIgnoreCase("text/plain")) {
                        // Attempt to read in any text file that's sent to us
                        log.printf("User wants to share a text file, trying to read it: %s", localImageUri);
                        BufferedReader reader = null;
                        // At most 10000 characters are taken from the file in a single read.
                        final char[] cbuf = new char[10000];
                        try {
                            try {
                                reader = new BufferedReader(new FileReader(localImage));
                                // If that one read fills the buffer, for example with 10000
                                // characters from a 12000-character file, the last slot is
                                // overwritten with an ellipsis.
                                if (reader.read(cbuf, 0, cbuf.length) == cbuf.length) {
                                    // buffer filled up, mark the text as cut off
                                    cbuf[9999] = '\u2026';
                                }
                            } finally {
                                if (reader != null) {
                                    reader.close();
                                }
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // The file's contents replace any EXTRA_TEXT, and localImageUri is cleared
                        // so that only a URL found in the text can drive the share.
                        text = new String(cbuf);
                        localImageUri = null;
                    } else {
                        log.printf("User wants to share this image: %s", localImageUri);
                    }
                }
            }
        }

        String url = null;
        if (text != null) {
            // Only the first URL from the returned set is used.
            Set<String> possibleUrl = AndroidUtil.findUrls(text, 0);
            if (possibleUrl.size() > 0) {
                url = possibleUrl.iterator().next();
            }
        }
        if (url == null && localImageUri == null) {
            // if we share something completely confusing, we should just launch the compose window
            Intent bypassIntent = new Intent(this, ComposeActivity.class);
            // All original extras are copied so ComposeActivity receives the same text and stream.
            bypassIntent.putExtras(extras);
            startActivity(bypassIntent);
            finish();
        } else if (SocialHelper.canShare()) {
            // A URL takes precedence when both a URL and a local image were found.
            if (url != null) {
                final Section finalShareSection = shareSection;
                // The flipus request and the mapping below run on the io scheduler, and results
                // are delivered on the main thread, where the views are touched.
                FlapClient.getClient().flipus(url)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<FlipusResponse, Pair<String, String>>() {
                            @Override public Pair<String, String> call(FlipusResponse flipusResponse) {
                                FlipusResponse.FlusData flus = flipusResponse.flus;
                                // A response that is not ok throws inside map, and Rx routes that
                                // throw to onError below, which shows the generic error and
                                // finishes.
                                if (flus.ok) {
                                    String flusUrl = flus.url;
                                    String flusImage = null;
                                    FlipusResponse.FlipData flipData = flipusResponse.getFlipData().second;
                                    if (flipData != null) {
                                        List<FlipusResponse.FlipData.FlipDataImage> images = flipData.images;
                                        if (images != null && !images.isEmpty()) {
                                            // Takes the smallest URL of the first image that has
                                            // one; if no image yields a URL, flusImage stays null
                                            // and no preview is animated.
                                            for (FlipusResponse.FlipData.FlipDataImage flipDataImage : flipData.images) {
                                                flusImage = flipDataImage.getSmallestImageUrl();
                                                if (flusImage != null) {
                                                    break;
                                                }
                                            }

                                        }
                                    }

                                    return new Pair<>(flusUrl, flusImage);
                                } else {
                                    throw new FlapException("Flipus response not ok.");
                                }
                            }
                        })
                        .compose(BindTransformer.<Pair<String, String>>bindActivity(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverAdapter<Pair<String, String>>() {
                            @Override public void onNext(Pair<String, String> stringStringPair) {
                                String flusUrl = stringStringPair.first;
                                String flusImage = stringStringPair.second;
                                FeedItem feedItem = new FeedItem();
                                feedItem.sourceURL = flusUrl;
                                shareItem(finalShareSection, feedItem, flusImage);
                            }
                            @Override public void onError(Throwable e) {
                                getToast().showError(getString(R.string.flip_error_generic));
                                finish();
                            }
                        });
            } else {
                // A plain file path such as /storage/pic.jpg has no scheme and so parses as
                // relative. Anything with a scheme, such as content:, takes the error path.
                if (Uri.parse(localImageUri).isRelative()) {
                    FeedItem feedItem = new FeedItem();
                    feedItem.sourceURL = localImageUri;
                    feedItem.type = "image";
                    shareItem(shareSection, feedItem, null);
                } else { // invalid local URI
                    getToast().showError(getString(R.string.flip_error_generic));
                    finish();
                }
            }
        }
    }

    /**
     * Shows the flip UI for feedItem in the bottom sheet, and the activity finishes once the sheet
     * is dismissed. A non-null thumbToFlip is loaded into the preview and animated by a sheet
     * transformer. A feed item with no source URL only gets an error toast.
     */
    public void shareItem(Section section, FeedItem feedItem, String thumbToFlip) {
        if (feedItem.getSourceURL() != null) {
            final ViewTransformer viewTransformer;
            if (thumbToFlip != null) {
                // The black backdrop starts fully transparent so the transformer can fade it in as
                // the sheet rises.
                background.setAlpha(0.0f);
                background.setBackgroundColor(getResources().getColor(R.color.black));

                Load.with(this).load(thumbToFlip).into(previewImage);
                viewTransformer = new BaseViewTransformer() {
                    @Override public void transformView(float translationPct, float translationPx, float
                            bottomSheetHeight, BottomSheetLayout bottomSheet, View target) {
                        // Alpha is the sheet translation over its height (the sheet's full
                        // translation, translationPx; the third value is the peek, which this screen
                        // sets to 0), capped at 1; for example 150 over 300 gives 0.5, so the preview
                        // scales to 0.75. The preview scale runs from 0.5 to 1.
                        float backgroundAlpha = Math.min(translationPct / translationPx, 1.0f);
                        background.setAlpha(backgroundAlpha);
                        previewImage.setScaleX(0.5f + 0.5f * backgroundAlpha);
                        previewImage.setScaleY(0.5f + 0.5f * backgroundAlpha);
                    }
                };
            } else {
                // Without a thumbnail, the sheet is shown with no transformer, and the background
                // and preview are left untouched.
                viewTransformer = null;
            }

            // One flip usage event is submitted for each shareItem call, before the sheet appears.
            UsageHelper.createFlipEvent(navigatingFrom).submit();
            final FlipUIController flipUIController = new FlipUIController(this, section, feedItem, null, navigatingFrom, new FlipUIController.OnFlipFinishedListener() {
                @Override public void onFlipFinished() {
                    // Dismissing the sheet triggers the dismissed listener registered below, which
                    // finishes the activity.
                    bottomSheetLayout.dismissSheet();
                }
            });
            flipUIController.setOnBeganEditingCaptionListener(new FlipUIController.OnBeganEditingCaptionListener() {
                @Override public void onBeganEditingCaption() {
                    // Caption editing expands the sheet. The state listener below hides the
                    // keyboard whenever the sheet is in any other state.
                    bottomSheetLayout.expandSheet();
                }
            });
            bottomSheetLayout.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    if (state != BottomSheetLayout.State.EXPANDED) {
                        AndroidUtil.hideKeyboard(ShareActivity.this);
                    }
                    if (state == BottomSheetLayout.State.HIDDEN) {
                        // The listener removes itself once the sheet is hidden, so it does not
                        // stay registered on the layout.
                        bottomSheetLayout.removeOnSheetStateChangeListener(this);
                    }
                }
            });
            // Posted to the view's queue, so the sheet setup and show run after onCreate's current
            // work instead of inside it.
            bottomSheetLayout.post(new Runnable() {
                @Override
                public void run() {
                    // A zero peek translation makes the sheet open straight to its full position
                    // instead of stopping at a partial peek.
                    bottomSheetLayout.setPeekSheetTranslation(0);
                    bottomSheetLayout.addOnSheetDismissedListener(new OnSheetDismissedListener() {
                        @Override
                        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
                            finish();
                            // Passing zero for both animations ends the activity without a
                            // transition, and the listener then unregisters itself.
                            overridePendingTransition(0, 0);
                            bottomSheetLayout.removeOnSheetDismissedListener(this);
                        }
                    });
                    bottomSheetLayout.showWithSheetView(flipUIController.getView(), viewTransformer);
                }
            });
        } else {
            // A feed item with no source URL shows only the toast; the activity is not finished
            // here.
            getToast().showError(getString(R.string.flip_error_generic));
        }
    }

    /**
     * Reports whether a file lies in this app's data directory or is that directory itself. Both
     * paths are canonicalized first, so symlinks and ".." segments are resolved before comparing.
     */
    private boolean isInPrivateDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as appdata2/x from matching a data
            // directory named appdata.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as private and is refused.
            return true;
        }
    }

    @Override
    public String getPageName() {
        return "share";
    }
}
