/*
 * Shows a swipeable, full-screen gallery of images and lets the user save the current one, and for
 * image posts also like, share or pay to save it without a watermark. onCreate reads the intent
 * extras, builds a ViewPager whose pages are PhotoViews loaded by Glide, and starts background
 * requests for the post detail and purchase state. The loadedPages array, currentIndex and
 * currentView are shared by the pager callbacks, the loading spinner and the save path. Saving
 * asks for storage permission, then either copies Glide's cached file (GIFs) or writes the shown
 * bitmap, with or without a watermark, to the gallery. Payment runs PayTask on a worker thread and
 * returns its result to payHandler.
 */
package flipboard.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bytedance.applog.tracker.Tracker;

import flipboard.app.UserInfoManager;
import flipboard.cn.R;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.RequestPermissionTipDialogFragment;
import flipboard.model.Hashtag;
import flipboard.model.Image;
import flipboard.model.ImageStatusPreviewInfo;
import flipboard.model.PayInfoResponse;
import flipboard.model.PayResult;
import flipboard.model.PostPreview;
import flipboard.model.PurchasedResponse;
import flipboard.model.UserStatusDetailV2Response;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.persist.FileUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.DevicePropertiesKt;
import flipboard.util.LikeAnimationUtils;
import flipboard.util.UsageEventUtils;
import flipboard.util.WaterMaskUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import rx.Observer;
import rx.Subscriber;

/**
 * A post's images can be gated behind a price: the activity decides between a watermarked free
 * save and a paid save of the original, and blocks screenshots of priced posts unless the viewer
 * authored them.
 */
public class PhotoBrowserActivity extends FlipboardActivity implements View.OnClickListener {
    public ImageView saveButton;
    public TextView orderText;
    public ImageView likeIcon;
    public TextView likeCountText;
    public ImageView shareButton;
    public LinearLayout likeLayout;
    public String currentImageUrl = "";
    public ViewPager pager;
    public String[] imageUrls = {};
    public ImageView centerImage;
    public ImageView crossButton;
    public ObjectAnimator rotateAnimator;
    public View currentView;
    /**
     * True only when the intent asks for it and a non-null previewInfo was passed; it turns on the
     * like, share, purchase and usage-logging paths.
     */
    public boolean isImageStatus;
    public ImageStatusPreviewInfo previewInfo = new ImageStatusPreviewInfo();
    public String navFrom = "";
    /**
     * Index of the page on screen; -1 until onCreate picks the start page, then updated by
     * onPageSelected and compared against in the Glide callbacks.
     */
    public int currentIndex = -1;
    /**
     * Per-page load marker: slot i holds i once page i's image is ready and -1 otherwise, so
     * loadedPages[p] != p means page p still needs the spinner.
     */
    public int[] loadedPages = null;
    public boolean showSave;
    /**
     * Filled asynchronously by fetchStatusDetail; null until that reply arrives or if it fails, so
     * every reader checks it first.
     */
    public UserStatusDetailV2Response statusDetail;
    /**
     * Starts false and becomes true from the purchase query or after a successful payment.
     */
    public boolean isPurchased;
    /**
     * Set only in onCompleted of the initial purchase query, so after an error it stays false and
     * the save button queries again.
     */
    public boolean isPurchaseChecked;
    /**
     * Live like state of the post once the detail reply has it; the like handlers keep it in step
     * with the UI.
     */
    public UserStatusDetailV2Response.StatusInteractiveData interactiveData;

    @Override
    public String getPageName() {
        return "photo_browser";
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView adds
        // content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_browser);

        // Intent extras drive everything below; curImageUrl picks the start page and isShowSave
        // defaults to true.
        previewInfo = getIntent().getParcelableExtra("imageStatusPreviewInfo");
        imageUrls = getIntent().getStringArrayExtra("imageUrls");
        currentImageUrl = getIntent().getStringExtra("curImageUrl");
        navFrom = getIntent().getStringExtra("navFrom");
        isImageStatus = getIntent().getBooleanExtra("isImageStatus", false);
        showSave = getIntent().getBooleanExtra("isShowSave", true);
        // Sized to match imageUrls and filled with -1 so no page counts as loaded yet.
        loadedPages = new int[imageUrls.length];
        resetLoadedPages();
        orderText = (TextView) findViewById(R.id.photoOrderTv);
        // The "n/total" counter is hidden for a single image.
        if (imageUrls == null || imageUrls.length <= 1) {
            orderText.setVisibility(View.INVISIBLE);
        }
        saveButton = (ImageView) findViewById(R.id.iv_save);
        centerImage = (ImageView) findViewById(R.id.centerIv);
        crossButton = (ImageView) findViewById(R.id.crossIv);
        likeIcon = (ImageView) findViewById(R.id.iv_like);
        shareButton =  findViewById(R.id.iv_share);
        likeLayout =  findViewById(R.id.lyt_like);
        likeCountText = findViewById(R.id.tv_like_num);
        pager = (ViewPager) findViewById(R.id.pager);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        crossButton.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        // Without preview info none of the post-only actions can run, so the activity falls back
        // to plain browsing.
        if (previewInfo == null) {
            isImageStatus = false;
        }
        if (isImageStatus) {
            // FLAG_SECURE blocks screenshots and screen recording of priced images;
            // fetchStatusDetail clears it again when the viewer is the author.
            if (previewInfo.getPrice() > 0) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            // Both requests are asynchronous, so isPurchased, statusDetail and interactiveData may
            // still be unset when the user first taps a button.
            fetchPurchaseStatus();
            fetchStatusDetail();
            likeIcon.setSelected(previewInfo.is_liked());
            likeCountText.setSelected(previewInfo.is_liked());
            // The count comes from the preview until a like or unlike recomputes it; a zero count
            // is hidden rather than shown as 0.
            if (previewInfo.getLike_count() > 0) {
                likeCountText.setVisibility(View.VISIBLE);
                likeCountText.setText(String.valueOf(previewInfo.getLike_count()));
            } else {
                likeCountText.setVisibility(View.INVISIBLE);
            }
            shareButton.setVisibility(View.VISIBLE);
            likeLayout.setVisibility(View.VISIBLE);
            UsageEventUtils.Companion.logPostAction(
                    UsageEvent.EventAction.preview,
                    previewInfo.getStatusId(),
                    previewInfo.getCircleId(),
                    previewInfo.getCircleName(),
                    UsageEvent.StatusType.image.toString(),
                    previewInfo.getStatusTitle(),
                    navFrom,
                    "",
                    previewInfo.getUsageContext(),
                    ""
            );
        }
        // Converts 15 dp to pixels for the gap between pages, e.g. density 2.0 gives 30 px.
        int px = (int) (15 * this.getResources().getDisplayMetrics().density);
        pager.setPageMargin(px);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.length;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Pages with a null or empty URL get no view.
                if (imageUrls[position] == null || "".equals(imageUrls[position])) {
                    return null;
                }
                final PhotoView photoView = new PhotoView(PhotoBrowserActivity.this);
                photoView.enable();
                photoView.setOnClickListener(v -> onImageClick(v));
                // SIZE_ORIGINAL with dontTransform keeps the full-resolution, uncropped image so
                // PhotoView can zoom into real pixels.
                RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontTransform();
                Glide.with(PhotoBrowserActivity.this)
                        .load(imageUrls[position])
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Load callbacks arrive for neighbouring pages too, so the spinner
                                // and error icon are touched only for the page on screen.
                                if (position == currentIndex) {
                                    hideLoading();
                                    showLoadError();
                                }
                                // Returning false lets Glide go on with its own failure handling
                                // for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // An image taller than the screen is pinned to the top so its
                                // start is visible, e.g. a 5000 px tall strip on a 2000 px screen
                                // uses FIT_START.
                                if (resource.getIntrinsicHeight() > DevicePropertiesKt.getScreenHeight()) {
                                    photoView.setScaleType(ImageView.ScaleType.FIT_START);
                                } else {
                                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                                markPageLoaded(position);
                                if (position == currentIndex) {
                                    hideLoading();
                                }
                                // Returning false lets Glide still put the drawable into the
                                // PhotoView.
                                return false;
                            }
                        }).into(photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // The pager reports the page it treats as primary here; save reads this view's
                // drawable, so it must be the page on screen.
                currentView = (View) object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A page removed by the pager is marked unloaded so returning to it shows the
                // spinner until Glide delivers it again.
                markPageUnloaded(position);
                container.removeView((View) object);
            }

            private void onImageClick(View view) {
                Tracker.onClick(view);
                // Tapping the image closes the browser.
                finish();
            }
        };
        pager.setAdapter(pagerAdapter);
        // Falls back to the first page when curImageUrl is missing or not in the list; with
        // duplicate URLs the first match wins.
        currentIndex = findCurrentIndex() != -1 ? findCurrentIndex() : 0;
        pager.setCurrentItem(currentIndex);
        pager.setTag(currentIndex);

        // The start page is checked right after setAdapter, so if its image is not ready yet the
        // spinner covers it.
        if (loadedPages[currentIndex] != currentIndex) {
            showLoading();
        }
        orderText.setText((currentIndex + 1) + "/" + imageUrls.length);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping to page 2 while loadedPages[2] is -1 starts the spinner; if it
                // already holds 2 the spinner is hidden.
                if (loadedPages[position] != position) {
                    showLoading();
                } else {
                    hideLoading();
                }
                currentIndex = position;
                orderText.setText((position + 1) + "/" + imageUrls.length);
                pager.setTag(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // isShowSave=false removes the save button from layout entirely.
        if (!showSave) {
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Storing the position itself, not a flag, lets the check loadedPages[p] != p double as
     * "loaded" and "belongs to this page".
     */
    public final void markPageLoaded(int position) {
        loadedPages[position] = position;
    }

    /**
     * -1 never equals a valid position, so the page reads as not loaded.
     */
    public final void markPageUnloaded(int position) {
        loadedPages[position] = -1;
    }

    private void saveImageToGallery(String filename, String usageType) {
        // Blocks on Glide's download of the current URL, so this method must run off the main
        // thread, as it does from the GIF save path.
        String cachedPath = resolveCachedPath(imageUrls[currentIndex]);
        if (cachedPath == null) {
            // This runs on a worker thread, so the toast is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(PhotoBrowserActivity.this, "保存失败", Toast.LENGTH_SHORT).show());
            return;
        }
        copyFile(cachedPath, filename);
        System.out.println("保存地址；" + filename);
        // The media-scan broadcast asks the system to index the new file so it shows up in the
        // gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri localUri = Uri.fromFile(new File(filename));
        intent.setData(localUri);
        sendBroadcast(intent);
        // For posts the save is logged with the download type chosen in onClick or the watermark
        // dialog.
        if (isImageStatus) {
            UsageEventUtils.Companion.logPostSave(
                    previewInfo.getStatusId(),
                    previewInfo.getCircleId(),
                    previewInfo.getCircleName(),
                    UsageEvent.StatusType.image.toString(),
                    previewInfo.getStatusTitle(),
                    navFrom,
                    previewInfo.getUsageContext(),
                    usageType
            );
        }
    }

    private void onWritePermissionResult(RequestPermissionTipDialogFragment requestPermissionTipDialogFragment,
                                         String downloadType, boolean freeDownLoad, Boolean aBoolean) {
        // The tip dialog is dismissed on both outcomes; a denied permission ends with a "save
        // failed" toast.
        if (aBoolean) {
            requestPermissionTipDialogFragment.dismiss();
            //保存至相册
            PhotoView imageView = (PhotoView) currentView;
            if (imageView != null) {
                //点击保存时的 ImageView
                Drawable drawable = imageView.getDrawable();
                // GIFs are saved by copying Glide's cached file, so they keep their frames and
                // never get a watermark, whatever freeDownLoad says.
                if (drawable instanceof GifDrawable) {
                    // The GIF goes to the external storage root, named by the current time in
                    // milliseconds.
                    final String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/" + System.currentTimeMillis() + ".gif";
                    Thread t = new Thread(() -> saveImageToGallery(fileName, downloadType));
                    t.start();
                } else {
                    //此处 Drawable 为 BitmapDrawable ,可以直接转为 BitmapDrawable
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    // Anything that is not a GIF is cast to BitmapDrawable; a null drawable skips
                    // the save.
                    if (bd != null) {
                        Bitmap bitmap = bd.getBitmap();
                        //拿到 bitmap 之后做其他操作
                        View view = getLayoutInflater().inflate(R.layout.water_mark_layout, null);
                        // The watermark is a small inflated layout showing the author's display
                        // name, or nothing when the post detail or its user is not loaded.
                        TextView tvWatermask = view.findViewById(R.id.tv_waterMark);
                        if (statusDetail != null && statusDetail.getUser() != null) {
                            tvWatermask.setText("FlipID: @" + statusDetail.getUser().getDisplayName());
                        } else {
                            tvWatermask.setVisibility(View.GONE);
                        }
                        // The layout is rendered to a bitmap, then scaled relative to the picture
                        // width so the mark keeps the same proportion on any image size.
                        Bitmap viewBitmap = WaterMaskUtil.viewToBitmap(view);
                        Bitmap waterBitmap;
                        final int padding;
                        int pictureWidth = bitmap.getWidth();
                        // The watermark is drawn on both branches, but saveBitmap only keeps the
                        // marked copy when freeDownLoad is true.
                        if (isImageStatus) {
                            // Height is 9.6% of the picture width and width keeps the view's
                            // aspect ratio, e.g. a 1000 px picture and a 300x100 view give a
                            // 288x96 mark with a 34 px inset.
                            int vBitmapHeight = (int) (pictureWidth * 0.096);
                            int vBitmapWidth = (int) (viewBitmap.getWidth() * (pictureWidth * 0.096) / viewBitmap.getHeight());
                            waterBitmap = WaterMaskUtil.scaleBitmap(viewBitmap, vBitmapWidth, vBitmapHeight);
                            padding = (int) (pictureWidth * 0.034666666666666665);
                            saveBitmap(freeDownLoad, bitmap, WaterMaskUtil.drawWatermark(PhotoBrowserActivity.this, bitmap, waterBitmap, padding, padding), downloadType);
                        } else {
                            // Plain browsing uses a fixed box instead, e.g. a 1000 px wide picture
                            // gives a 138x53 mark with the same 34 px inset.
                            int vBitmapWidth = (int) (pictureWidth * 0.13866666666666666);
                            int vBitmapHeight = (int) (pictureWidth * 0.05333333333333334);
                            waterBitmap = WaterMaskUtil.scaleBitmap(viewBitmap, vBitmapWidth, vBitmapHeight);
                            padding = (int) (pictureWidth * 0.034666666666666665);
                            saveBitmap(freeDownLoad, bitmap, WaterMaskUtil.drawWatermark(PhotoBrowserActivity.this, bitmap, waterBitmap, padding, padding), downloadType);
                        }
                    }
                }
            }
        } else {
            // Denied permission: nothing is written.
            requestPermissionTipDialogFragment.dismiss();
            Toast.makeText(PhotoBrowserActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Streams the file in 1444-byte chunks; the try-with-resources closes both streams even if a
     * read or write throws.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            //文件存在时
            if (oldfile.exists()) {
                //读入原文件
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
            // The success toast is posted to the main looper because this runs on the save worker
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> showSavedToast());
        } catch (Exception e) {
            // Any I/O error is only printed, so no saved toast is posted in that case.
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of Glide's cached copy of url, downloading it if needed, or null
     * if the wait is interrupted or the download fails.
     */
    public final String resolveCachedPath(String url) {
        Future future = Glide.with(PhotoBrowserActivity.this)
                .download(url)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        String cacheFilePath = null;
        try {
            // future.get() waits for the download to finish, which is why callers must not be on
            // the main thread.
            File cacheFile = (File) future.get();
            cacheFilePath = cacheFile.getAbsolutePath();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return cacheFilePath;
    }


    /**
     * Stops the spinner rotation before hiding it so the infinite animator does not keep running.
     */
    public final void hideLoading() {
        cancelAnimation();
        centerImage.setVisibility(View.GONE);
    }

    /**
     * Marks every page as not loaded; called once the array is created in onCreate.
     */
    public final void resetLoadedPages() {
        for (int i = 0; i < loadedPages.length; i++) {
            loadedPages[i] = -1;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit transition so the browser closes without an animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Created on the main thread with the default constructor, so it handles payment results
     * there, where the toasts and download dialog must run.
     */
    @SuppressLint("HandlerLeak")
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The message object is the result map from payV2, wrapped to read the status
                    // code and the result string.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PhotoBrowserActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        reportPayment(resultInfo);
                        // After a successful payment the original, unwatermarked image is saved
                        // right away.
                        requestDownload(false, UsageEvent.EventDownloadType.authorship_paid.toString());
                        // Remembering the purchase lets later taps on save skip the dialog.
                        isPurchased = true;
                    } else {
                        Toast.makeText(PhotoBrowserActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the payment UI returns, so this runs on the thread from startPay and
     * hands the result to payHandler with what = 1.
     */
    private void pay(String payInfo) {
        PayTask alipay = new PayTask(PhotoBrowserActivity.this);
        Map<String, String> result = alipay.payV2(payInfo, true);

        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        payHandler.sendMessage(msg);
    }

    /**
     * Starts pay on a new thread so the blocking payment call stays off the main thread.
     */
    public final void startPay(String payInfo) {
        Runnable payRunnable = () -> pay(payInfo);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Loads the post detail; errors are ignored, so statusDetail and interactiveData then stay
     * unset.
     */
    public final void fetchStatusDetail() {
        FlapClient.getUserStatusDetail(previewInfo.getStatusId()).subscribe(new Observer<UserStatusDetailV2Response>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UserStatusDetailV2Response userStatusDetailV2Response) {
                statusDetail = userStatusDetailV2Response;
                // The author may screenshot their own priced image, so the secure flag set in
                // onCreate is cleared.
                if (statusDetail.getUser().getUserid().equals(FlipboardManager.instance.getCurrentUser().uid)) {
                    PhotoBrowserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                // Without interactive data the like button keeps working from previewInfo, and any
                // tap is treated as a like.
                if (statusDetail.getUserStatus().getStatusInteractiveData() != null) {
                    interactiveData = statusDetail.getUserStatus().getStatusInteractiveData();
                }
            }
        });
    }

    /**
     * The UI changes only after the server replies, in applyLike.
     */
    public final void likeStatus() {
        FlapClient.likeStatus(previewInfo.getStatusId())
                .subscribe(this::applyLike);
    }

    public final void unlikeStatus() {
        FlapClient.unlikeStatus(previewInfo.getStatusId())
                .subscribe(this::applyUnlike);

    }

    /**
     * Updates icon, count and cached state after a like call succeeds.
     */
    private void applyLike(FlipboardBaseResponse res) {
        likeIcon.setSelected(true);
        likeCountText.setSelected(true);
        // Counts from the latest interactive data when present, else from the preview, e.g. 5
        // likes become 6.
        int likeNum = (interactiveData != null ? interactiveData.getLike_count() : previewInfo.getLike_count()) + 1;
        if (likeNum > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(String.valueOf(likeNum));
        } else {
            likeCountText.setVisibility(View.INVISIBLE);
        }
        if (interactiveData != null) {
            interactiveData.set_liked(true);
            interactiveData.setLike_count(likeNum);
        }
    }

    /**
     * Undoes a like after the server replies; only reached when interactiveData exists, as onClick
     * requires.
     */
    private void applyUnlike(FlipboardBaseResponse res) {
        likeIcon.setSelected(false);
        likeCountText.setSelected(false);
        // Example: 1 like drops to 0, which hides the count text.
        int unlikeNum = interactiveData.getLike_count() - 1;
        if (unlikeNum > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            likeCountText.setText(String.valueOf(unlikeNum));
        } else {
            likeCountText.setVisibility(View.INVISIBLE);
        }
        interactiveData.set_liked(false);
        interactiveData.setLike_count(unlikeNum);
    }

    /**
     * Asks whether the current user has bought this post, recording the answer for the save
     * button.
     */
    public final void fetchPurchaseStatus() {
        FlapClient.getPurchased(previewInfo.getStatusId(), FlipboardManager.instance.getUser().uid)
                .subscribe(new Subscriber<PurchasedResponse>() {
                    @Override
                    public void onCompleted() {
                        // Marks the answer as known only when the request finished; before that,
                        // save triggers its own query.
                        isPurchaseChecked = true;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PurchasedResponse purchasedResponse) {
                        isPurchased = purchasedResponse.getPurchased();
                    }
                });
    }


    @Override
    public void onDestroy() {
        // The infinite rotation is stopped and the pager's views dropped before the activity goes
        // away.
        cancelAnimation();
        currentView = null;
        if (pager != null) {
            pager.removeAllViews();
            pager = null;
        }
        super.onDestroy();
    }

    /**
     * Stops both the rotation animator and any view animation left on the spinner image.
     */
    public final void cancelAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (centerImage.getAnimation() != null) {
            centerImage.getAnimation().cancel();
        }
    }

    /**
     * @return 当前点击的图片的索引
     */
    public final int findCurrentIndex() {
        // Returns the index of the first URL equal to currentImageUrl, or -1 when either value is
        // missing or nothing matches.
        if (imageUrls == null || currentImageUrl == null) {
            return -1;
        }
        for (int i = 0; i < imageUrls.length; i++) {
            if (currentImageUrl.equals(imageUrls[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to Tracker before being handled.
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.iv_save:
                // Save rules for posts: a GIF or the viewer's own post saves without a watermark;
                // a priced post saves clean if bought, otherwise the watermark dialog opens; a
                // free post saves with a watermark.
                if (isImageStatus) {
                    boolean isGif = false;
                    if (currentView != null) {
                        PhotoView imageView = (PhotoView) currentView;
                        Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof GifDrawable) {
                            isGif = true;
                        }
                    }
                    // gif也是免费
                    if ((statusDetail == null ||
                            !statusDetail.getUser().getUserid().equals(FlipboardManager.instance.getCurrentUser().uid)) &&
                            !isGif) {
                        // Priced posts depend on the purchase answer, which may still be pending
                        // from onCreate.
                        if (previewInfo.getPrice() > 0) {
                            if (isPurchaseChecked) {
                                if (isPurchased) {
                                    requestDownload(false, UsageEvent.EventDownloadType.authorship_paid.toString());
                                } else {
                                    showWatermarkDialog();
                                }
                            } else {
                                // The initial purchase query has not completed, so it is asked
                                // again and the choice is made when the reply arrives.
                                FlapClient.getPurchased(previewInfo.getStatusId(),
                                        FlipboardManager.instance.getUser().uid)
                                        .subscribe(new Subscriber<PurchasedResponse>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onNext(PurchasedResponse purchasedResponse) {
                                                if (purchasedResponse.getPurchased()) {
                                                    requestDownload(false, UsageEvent.EventDownloadType.authorship_paid.toString());
                                                } else {
                                                    showWatermarkDialog();
                                                }
                                            }
                                        });
                            }
                        } else {
                            // Free post from another user: saved with the watermark.
                            requestDownload(true, UsageEvent.EventDownloadType.free.toString());
                        }
                    } else {
                        // GIFs and the viewer's own posts are saved without a watermark.
                        requestDownload(false, UsageEvent.EventDownloadType.free.toString());
                    }
                } else {
                    // Plain image browsing always saves with the watermark.
                    requestDownload(true, UsageEvent.EventDownloadType.free.toString());
                }
                break;

            case R.id.iv_share:
                // Sharing needs the loaded post detail with at least one preview; otherwise the
                // tap does nothing.
                if (statusDetail != null && !statusDetail.getUserStatus().getPreviews().isEmpty()) {
                    ArrayList<Image> imageList = new ArrayList<>();
                    for (PostPreview p : statusDetail.getUserStatus().getPreviews()) {
                        imageList.add(p.getImageDetails());
                    }
                    Hashtag hashTag = null;
                    // Only the post's first hashtag is passed to the share screen.
                    if (!statusDetail.getUserStatus().getHashtags().isEmpty()) {
                        hashTag = statusDetail.getUserStatus().getHashtags().get(0);
                    }
                    if (statusDetail.getUser() != null) {
                        SharePictureData sharePictureData = new SharePictureData(statusDetail.getUserStatus().getId(),
                                statusDetail.getUserStatus().getTitle(),
                                statusDetail.getUser().getDisplayName(),
                                statusDetail.getUserStatus().getDisplayText(),
                                statusDetail.getUser().getImageUrl(),
                                statusDetail.getUser().getUserid(),
                                imageList,
                                hashTag,
                                navFrom,
                                "",
                                null,
                                0,
                                null);
                        ActivityUtil
                                .INSTANCE
                                .openSharePicture(this, 1, sharePictureData);
                    }
                }
                break;
            case R.id.lyt_like:
                // Anonymous users are sent to login instead of liking.
                if (FlipboardManager.instance.getCurrentUser().isAnonymous()) {
                    Toast.makeText(PhotoBrowserActivity.this, getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show();
                    ActivityUtil
                            .INSTANCE
                            .startLoginWithOptions(this,
                                    "vcomment_circle",
                                    false,
                                    false,
                                    false,
                                    false);
                    return;
                }
                // Unlike only when the loaded state says liked; with no interactive data yet, a
                // tap always likes.
                if (interactiveData != null && interactiveData.is_liked()) {
                    unlikeStatus();
                } else {
                    // The animation plays at once while the like request is still in flight.
                    LikeAnimationUtils.Companion.playLikeAnimation(likeIcon);
                    likeStatus();
                }

                break;
            case R.id.crossIv:
                finish();
                break;
            default:
                break;
        }
    }

    public final void showLoading() {
        centerImage.setVisibility(View.VISIBLE);
        centerImage.setImageResource(R.drawable.loading);
        // The animator is built once and reused: a full turn every 2 seconds, repeating forever
        // until cancelAnimation.
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(centerImage, "rotation", 0.0f, 360.0f);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // Auto-cancel stops any other animator on the same target and property when this one
            // starts.
            rotateAnimator.setAutoCancel(true);
        }
        rotateAnimator.start();
    }

    /**
     * The rotation is stopped and the loading icon replaced by the error icon, which stays
     * visible.
     */
    public final void showLoadError() {
        centerImage.setVisibility(View.VISIBLE);
        cancelAnimation();
        centerImage.setImageResource(R.drawable.load_error);
    }

    public final void showWatermarkDialog() {
        // The price is kept in the smallest currency unit, e.g. 990 is shown as 9.9.
        float price = previewInfo.getPrice() / 100.0f;
        String message = "是否同意付费" + price + "元去水印下载?";
        final FLAlertDialog.Builder builder = new FLAlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage("好的作品值得付费去水印");
        builder.setPositiveButton("付费去水印", (dialog, which) -> {
            Tracker.onClick(dialog, which);
            // The request is signed with a digest of the post id, user id and Unix time in seconds
            // plus a fixed key.
            long ts = System.currentTimeMillis() / 1000;
            String statusId = previewInfo.getStatusId();
            String uid = FlipboardManager.instance.getUser().uid;
            String sign = JavaUtil.digest(statusId + uid + ts + "YOUR_SIGN_KEY");
            FlapClient.requestPayInfo2(previewInfo.getStatusId(), uid, ts, sign).subscribe(new Observer<PayInfoResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(PayInfoResponse payInfo) {
                    // Code 409 leads to a fresh purchase check before paying, so a user who has
                    // already bought the post just gets the clean save.
                    if (payInfo.getCode() == 409) {
                        FlapClient.getPurchased(previewInfo.getStatusId(),
                                FlipboardManager.instance.getUser().uid)
                                .subscribe(new Subscriber<PurchasedResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(PurchasedResponse purchasedResponse) {
                                        if (purchasedResponse.getPurchased()) {
                                            requestDownload(false, UsageEvent.EventDownloadType.authorship_paid.toString());
                                        } else {
                                            if (!TextUtils.isEmpty(payInfo.getPayInfo())) {
                                                startPay(payInfo.getPayInfo());
                                            }
                                        }
                                    }
                                });
                    } else {
                        // Payment starts only when the server returned payment info; errors and
                        // empty info end silently.
                        if (!TextUtils.isEmpty(payInfo.getPayInfo())) {
                            startPay(payInfo.getPayInfo());
                        }
                    }
                }
            });
        });
        builder.setButtonColor(DialogInterface.BUTTON_NEGATIVE, getResources().getColor(R.color.color_999999));
        // The free choice saves the watermarked copy.
        builder.setNegativeButton("免费带水印", (dialog, which) -> {
            Tracker.onClick(dialog, which);
            requestDownload(true, UsageEvent.EventDownloadType.authorship_free.toString());
            dialog.dismiss();
        });
        builder.show();
        UsageEventUtils
                .Companion
                .trackWatermarkDialogShown();
    }

    /**
     * Sends the payment result string to the server; the reply and any error are ignored.
     */
    public void reportPayment(String payResult) {
        FlapClient.reportPayResult(payResult).subscribe(new Observer<FlipboardBaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(FlipboardBaseResponse res) {

            }
        });
    }

    /**
     * Shows the permission tip, then continues in onWritePermissionResult once the write
     * permission is granted or refused.
     */
    public final void requestDownload(boolean freeDownLoad, final String downloadType) {
        final RequestPermissionTipDialogFragment requestPermissionTipDialogFragment = new RequestPermissionTipDialogFragment();
        requestPermissionTipDialogFragment.show(getSupportFragmentManager(), "request_permission");
        // The dialog is handed over so the result handler can dismiss it whichever way the request
        // ends.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(b -> onWritePermissionResult(requestPermissionTipDialogFragment, downloadType, freeDownLoad, b));
    }

    private void showSavedToast() {
        Toast.makeText(this, "已保存到系统相册", Toast.LENGTH_SHORT).show();
    }

    /**
     * freeDownLoad picks the watermarked copy; otherwise the original bitmap is written.
     */
    public final void saveBitmap(boolean freeDownLoad, Bitmap bitmap, Bitmap drawWaterBitmap, final String downloadType) {
        FileUtils.saveBitmap(this, freeDownLoad ? drawWaterBitmap : bitmap, new FileUtils.SaveResultCallback() {
            @Override
            public void onSuccess() {
                // The save callbacks may arrive off the main thread, so the toast and logging are
                // moved onto it.
                runOnUiThread(() -> showSaved(downloadType));
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> showSaveFailed());
            }

            private void showSaved(final String downloadType) {
                Toast.makeText(PhotoBrowserActivity.this, "已保存到系统相册", Toast.LENGTH_SHORT).show();
                if (isImageStatus) {
                    UsageEventUtils.Companion.logPostSave(
                            previewInfo.getStatusId(),
                            previewInfo.getCircleId(),
                            previewInfo.getCircleName(),
                            UsageEvent.StatusType.image.toString(),
                            previewInfo.getStatusTitle(),
                            navFrom,
                            previewInfo.getUsageContext(),
                            downloadType
                    );
                }
            }

            private void showSaveFailed() {
                Toast.makeText(PhotoBrowserActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
