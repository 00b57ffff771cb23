/*
 * Screen for writing a caption and optionally adding a photo, then flipping both into the magazine
 * whose remote id arrives in the launching intent. onCreate binds the views, loads the magazine
 * and the account's avatar and name, and places the caption block a tenth of the way down the
 * screen. The layout toggles between a text mode and an image mode. setImageComposeLayout saves
 * the caption block's Y and moves the block to the top, and resetComposeLayout restores it; focus
 * changes swap a full and a minimized options bar. A picked or captured photo is scaled,
 * JPEG-encoded off the main thread and uploaded, and its returned URL is shown and posted with the
 * caption.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.TriangleView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlipComposeActivity extends FlipboardActivity {
    /**
     * Pixel height of one caption line, read from the edit text in onCreate and used by
     * onCommentTextChange to size the avatar bar. It is static, so it is shared by every instance
     * of this screen.
     */
    public static int commentLineHeight = 0;
    /**
     * Target file for a camera capture, set before the chooser opens. It is replaced by the
     * result's data URI when a gallery image is picked instead.
     */
    public Uri imageUri = null;
    public String[] avatarUrl = new String[1];
    /**
     * Starts as an empty string and goes back to it after a failed upload, so postToMagazine
     * passes an empty URL when no image has been uploaded.
     */
    public String[] uploadedImageUrl = new String[]{""};

    public Magazine magazine;
    /**
     * Y of userInfoLayout saved by setImageComposeLayout and restored by resetComposeLayout.
     */
    public float userInfoLayoutY;

    public FLToolbar toolbar;

    /**
     * Runs on the main thread after a successful upload, and loads the server URL rather than the
     * local file.
     */
    public void showFullScreenImage() {
        this.imageFullScreen.setVisibility(View.VISIBLE);
        Load.with(this).load(uploadedImageUrl[0]).into(this.imageFullScreen);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Either check is true in image mode or while the minimized bar is showing. The layout is
        // restored before the default back handling runs.
        if (userInfoLayout.getY() == 0 || bottomOptionsLayout.getVisibility() == View.GONE) {
            resetComposeLayout();
        }
        super.onBackPressed();
    }

    public void onCommentFocusChange(View v, boolean hasFocus) {
        // While an uploaded image is shown full screen, focus changes leave both options bars
        // alone.
        if (imageFullScreen.getVisibility() == View.VISIBLE) {
            return;
        }
        // Gaining focus shows the minimized bar in place of the full one; losing focus brings the
        // full bar back.
        ViewGroup container = hasFocus ? minimizedBottomLayout : bottomOptionsLayout;
        ViewGroup hiddenLayout = hasFocus ? bottomOptionsLayout : minimizedBottomLayout;

        if (hasFocus) {
            hiddenLayout.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            // Alpha is zeroed before the fade so the bar just made visible starts out invisible.
            container.setAlpha(0);
        } else {
            container.setVisibility(View.VISIBLE);
            hiddenLayout.setVisibility(View.GONE);
            container.setAlpha(0);
        }

        ViewCompat.animate(container).alpha(1).setStartDelay(100).setDuration(300).withEndAction(
                new Runnable() {
                    @Override
                    public void run() {

                        // Height check in dp: for example, an 1800 px root at density 3 is 600 dp,
                        // so the full bar is restored and the minimized one hidden even while the
                        // caption has focus. Shorter roots keep whichever bar was chosen above.
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        float dpHeight = rootLayout.getHeight() / metrics.density;
                        if (dpHeight >= 600) {
                            bottomOptionsLayout.setVisibility(View.VISIBLE);
                            minimizedBottomLayout.setVisibility(View.GONE);
                        }
                    }
                }
        ).setInterpolator(new DecelerateInterpolator()).withLayer().start();

    }

    public void onCommentTextChange(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke, so the post button tracks whether any caption text exists.
        if (commentEditText.getText().length() > 0) {
            enablePostButton();
        } else {
            disablePostButton();
        }
        // Example: with a 40 px line height and 3 lines, the rectangle becomes 120 px. At 1 line,
        // or at 5 lines and more, it keeps its last height.
        int lineHeight = commentLineHeight;
        int textLines = commentEditText.getLineCount();
        int height = textLines * lineHeight;
        if ((textLines > 1) && (textLines < 5)) {
            // Only stretch the rectangle while the first few lines are typed
            avatarColorRect.getLayoutParams().height = height;
            avatarColorRect.requestLayout();
        }
    }

    public FLTextView userName;

    public FLEditText commentEditText;

    public LinearLayout userInfoLayout;

    public View avatarColorRect;

    public FLMediaView imageFullScreen;

    public ImageView avatar;

    public FLTextView postButton;

    public RelativeLayout bottomOptionsLayout;

    public FLMediaView cameraIcon;

    public FLMediaView linkIcon;
    public LinearLayout minimizedBottomLayout;
    public FLMediaView minimizedPhoto;
    public FLMediaView minimizedLink;
    public TriangleView triangle;

    public View rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_compose);
        // Fills the view fields through the generated binder; everything below relies on them
        // being set.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        String remoteId = getIntent().getStringExtra("remoteId");
        // An unknown or missing remoteId yields no magazine. The screen then shows an error,
        // records the event and closes, and the early return keeps the rest of setup from using
        // the null magazine.
        magazine = FlipboardManager.instance.getUser().getMagazineByRemoteId(remoteId);
        if (magazine == null) {
            getToastHelper().showError(getResources().getString(R.string.compose_error_generic));
            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "magazine_null_in_flip_compose", 1);
            finish();
            return;
        }

        // The avatar and display name come from the account stored under this key. Without that
        // account, avatarUrl[0] stays null and the name keeps its layout text.
        Account twitterAccount = FlipboardManager.instance.getUser().getAccount("flipboard");
        if (twitterAccount != null) {
            avatarUrl[0] = twitterAccount.getAvatarUrl();
        }
        if (avatar != null) {
            Load.with(this).circleCrop().load(avatarUrl[0]).placeholder(R.drawable.avatar_default).intoImageView(avatar);
        }

        if (twitterAccount != null && twitterAccount.getName() != null) {
            this.userName.setText(twitterAccount.getName());
        }

        // Cached once here because onCommentTextChange needs a per-line height to grow the avatar
        // bar.
        this.commentLineHeight = commentEditText.getLineHeight();

        positionComposeLayout();

        this.imageFullScreen.setForeground(ItemDisplayUtil.getGradientDrawable(getResources().getColor(R.color.gradient_base), 8, Gravity.TOP));

        // The full and minimized bars get the same black-tinted link and camera drawables, so the
        // two bars match.
        linkIcon.setBackgroundDrawable(ColorFilterUtil.tintDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.link_icon, null), Color.BLACK));
        cameraIcon.setBackgroundDrawable(ColorFilterUtil.tintDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.actionsheet_camera, null), Color.BLACK));

        minimizedLink.setBackgroundDrawable(ColorFilterUtil.tintDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.link_icon, null), Color.BLACK));
        minimizedPhoto.setBackgroundDrawable(ColorFilterUtil.tintDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.actionsheet_camera, null), Color.BLACK));
        triangle.setFillColor(getResources().getColor(R.color.background_light));
    }

    public void onPostClick() {
        String commentText = commentEditText.getText().toString();
        // Sends whatever is in uploadedImageUrl[0] together with the caption; an empty string
        // there means a post with text only.
        postToMagazine(magazine, commentText);
    }

    public void showWebview(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("remoteId", magazine.remoteid);
        // This request code is matched in handleActivityResult, where an OK result from the web
        // view finishes this screen with OK as well.
        this.startActivityForResult(intent, 4860);
    }

    @Override
    public String getPageId() {
        return "flip_compose";
    }

    /**
     * Disabling clears the background, grays the text and turns off clicks; enablePostButton
     * reverses all three.
     */
    public final void disablePostButton() {
        postButton.setTextColor(getResources().getColor(R.color.gray_light));
        postButton.setBackgroundDrawable(null);
        postButton.setEnabled(false);
    }

    public final void enablePostButton() {
        postButton.setEnabled(true);
        postButton.setBackgroundResource(R.drawable.paperbutton_round_blue);
        postButton.setTextColor(getResources().getColor(R.color.white));
    }

    public void takePhoto(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the chooser opens.
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        // Switching to image mode first makes imageFullScreen visible, so the clearFocus that
        // follows returns early in onCommentFocusChange and leaves the bars alone.
        setImageComposeLayout();
        commentEditText.clearFocus();
        Handler imageSelectHandler = new Handler();
        // The chooser is built 100 ms later on this thread's looper. The resetComposeLayout call
        // below runs before it, so the text layout is back when the chooser opens, and
        // handleActivityResult switches to image mode again on success.
        imageSelectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent getIntent = new Intent();
                getIntent.setType("image/*");
                getIntent.setAction(Intent.ACTION_GET_CONTENT);

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Camera output goes to a new JPEG named by the current time and exposed through
                // the FileProvider. If createFile returns null, no chooser is started.
                File file = AndroidUtil.createFile(getApplicationContext(), "flip_compose_images", System.currentTimeMillis() + ".jpg");
                if (file != null) {
                    imageUri = FileProvider.getUriForFile(getApplicationContext(), FlipboardManager.fileProviderAuthority, file);

                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    String packageName = null;
                    // Every activity that can handle the capture intent gets read and write access
                    // to the URI, because the camera app writes the photo there.
                    for (ResolveInfo resInfo : getApplicationContext().getPackageManager().queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        packageName = resInfo.activityInfo.packageName;
                        getApplicationContext().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    Intent chooserIntent = Intent.createChooser(getIntent, getResources().getString(R.string.flip_compose_add_photo_button_title));

                    // The camera intent is offered next to the GET_CONTENT pickers in a single
                    // chooser.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
                    bottomOptionsLayout.setVisibility(View.VISIBLE);

                    startActivityForResult(chooserIntent, 8282);
                }
            }
        }, 100);
        resetComposeLayout();

    }

    public final void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            // Only OK results are handled; a cancelled pick or capture leaves the layout as it is.
            if (requestCode == 8282) {
                // A picker returns the image URI in data. A capture writes to the URI made in
                // takePhoto and may return no data, so that URI is used instead. With neither,
                // there is nothing to upload.
                if (data != null && data.getData() != null) {
                    imageUri = data.getData();
                } else if (imageUri == null) {
                    return;
                }
                // Loads the image at up to 1024x1024 on the computation scheduler and JPEG-encodes
                // it at quality 100. It then shows a progress dialog and starts the upload from
                // the main thread.
                Load.with(this).load(imageUri.toString())
                        .asBitmap(1024, 1024)
                        .subscribeOn(Schedulers.computation())
                        .map(new Func1<Bitmap, byte[]>() {
                            @Override
                            public byte[] call(Bitmap bitmap) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] imageData = stream.toByteArray();
                                return imageData;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SubscriberAdapter<byte[]>() {
                            @Override
                            public void onNext(byte[] imageData) {
                                progressDialogBuilder().show();
                                Flap.TypedResultObserver observer = new Flap.TypedResultObserver<Map<String, Object>>() {
                                    @Override
                                    public void notifySuccess(Map<String, Object> obj) {
                                        // The server's URL is read from the result key of the
                                        // response map, with null passed as the default.
                                        uploadedImageUrl[0] = JavaUtil.getString(obj, "result", null);
                                        flipboardManager.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Be sure to do any UI modifications on the main thread
                                                showFullScreenImage();
                                                dismissProgressDialog();
                                            }
                                        });
                                    }

                                    @Override
                                    public void notifyFailure(String message) {
                                        log.warning("upload failed: %s", message);
                                        flipboardManager.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                                // Clearing the URL keeps a later post from sending
                                                // an image that failed to upload.
                                                uploadedImageUrl[0] = "";
                                                resetComposeLayout();
                                                getToastHelper().showError(getResources().getString(R.string.compose_error_generic));
                                            }
                                        });
                                    }
                                };
                                flipboardManager.postUploadData(imageData, "image/jpeg", observer);
                            }
                        });
                // Runs right after subscribing, so image mode is shown while the bitmap is still
                // loading and uploading.
                setImageComposeLayout();
            } else if (requestCode == 4860) {
                this.setResult(RESULT_OK);
                finish();
            }
        }
    }

    public final void resetComposeLayout() {
        // Undoes setImageComposeLayout: resize soft-input mode, hidden image, caption block back
        // at the saved Y, and large dark caption text.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imageFullScreen.setVisibility(View.GONE);
        imageFullScreen.setDrawable(null);
        userInfoLayout.setY(userInfoLayoutY);
        commentEditText.setHint(R.string.flip_compose_caption_placeholder_without_magazine_text);
        commentEditText.setTextSize(25);
        commentEditText.setHintTextColor(getResources().getColor(R.color.gray_light));
        commentEditText.setTextColor(getResources().getColor(R.color.black));
        userName.setTextColor(getResources().getColor(R.color.gray_dark));
        avatarColorRect.setVisibility(View.VISIBLE);
        // The full options bar returns only when the caption has no focus; the minimized bar is
        // hidden either way.
        if (!commentEditText.hasFocus()) {
            bottomOptionsLayout.setVisibility(View.VISIBLE);
        }
        minimizedBottomLayout.setVisibility(View.GONE);
        // The post button stays enabled if caption text exists, because image mode enabled it
        // regardless of text.
        if (commentEditText.getText().length() == 0) {
            disablePostButton();
        }

    }

    public final void setImageComposeLayout() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Saved before the block moves to 0. If the block is already at 0, then 0 is saved, and
        // resetComposeLayout later leaves the block at the top.
        this.userInfoLayoutY = userInfoLayout.getY();
        imageFullScreen.setVisibility(View.VISIBLE);
        userInfoLayout.setY(0);
        commentEditText.setHint(R.string.flip_compose_caption_placeholder_with_image_text);
        commentEditText.setTextSize(15);
        commentEditText.setHintTextColor(getResources().getColor(R.color.text_lightgray_inverted));
        commentEditText.setTextColor(getResources().getColor(R.color.gray_90));
        userName.setTextColor(getResources().getColor(R.color.lightgray));
        avatarColorRect.setVisibility(View.GONE);
        bottomOptionsLayout.setVisibility(View.GONE);
        minimizedBottomLayout.setVisibility(View.GONE);
        // Enabled even when the caption is empty.
        enablePostButton();
    }

    public final void positionComposeLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Example: a 2000 px tall display puts the caption block at y = 200 px, a tenth of the way
        // down.
        float quarterViewDown = (float) (height * 0.1);
        // Looks up, by its id, the same view that is bound as userInfoLayout.
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.flip_compose_vert_linear_layout);
        layout.setY(quarterViewDown);
    }

    public final void postToMagazine(Magazine magazine, String text) {
        FlipboardUtil.flipIntoMagazine(this, magazine, uploadedImageUrl[0], text);
    }
}
