/*
 * Lets the user set an avatar by taking a camera photo, picking a gallery image, reusing the
 * avatar of another logged-in service, or removing it. showPictureSourceDialog builds the choices;
 * camera and gallery picks launch other activities whose results come back through
 * onActivityResult to handleActivityResult. That method loads the image at 256x256, compresses it
 * to JPEG and passes the bytes to uploadAvatar, which stores the returned URL. The current avatar
 * URL lives in the one-element avatarUrls array, which is kept across configuration changes.
 * Subclasses react through the onUploadComplete and onAvatarRemoved hooks.
 */
package flipboard.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import flipboard.cn.R;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.RequestCameraPermissionTipDialogFragment;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.util.Load;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Base activity for choosing an avatar image
 */
public abstract class ChooseAvatarActivity extends FlipboardActivity {

    /**
     * The request codes tell camera results from gallery results; handleActivityResult ignores any
     * other code.
     */
    private static final int REQUEST_GALLERY_IMAGE = 8282;
    private static final int REQUEST_CAMERA_IMAGE = 8281;

    /**
     * Logger
     */
    public Log logger = Log.getLog("avatar chooser");

    /**
     * Holds the avatar url in its first element.
     */
    public String[] avatarUrls;

    /**
     * Uri with the camera picture.
     */
    public Uri photoUri = null;

    /**
     * Perform the upload
     *
     * @param imageData The image data to upload.
     */
    public void uploadAvatar(byte[] imageData) {
        // On success the "result" entry of the response map becomes the new avatar URL (null if
        // absent), then the dialog is closed and onUploadComplete runs on the main thread; on
        // failure the stored URL is left unchanged and only the dialog is closed.
        Flap.TypedResultObserver<Map<String, Object>> obs = new Flap.TypedResultObserver<Map<String, Object>>() {
            @Override
            public void notifySuccess(Map<String, Object> result) {
                logger.debug("Upload successful, result: %s", JavaUtil.getString(result, "result", null));
                avatarUrls[0] = JavaUtil.getString(result, "result", null);
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        onUploadComplete();
                    }
                });
            }

            @Override
            public void notifyFailure(String errorMessage) {
                logger.debug("upload failed: %s", errorMessage);

                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
            }
        };

        // The dialog is shown through the main thread because handleActivityResult calls
        // uploadAvatar from a computation-scheduler thread.
        flipboardManager.postToMain(new Runnable() {
            @Override
            public void run() {
                progressDialogBuilder().show();
            }
        });
        // The MIME type matches the JPEG compression done in handleActivityResult.
        flipboardManager.postUploadData(imageData, "image/jpeg", obs);

    }

    public void choosePicture(View view) {
        logger.info("choose image");
        showPictureSourceDialog();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check if we are recreating the activity invoked by a rotation
        avatarUrls = (String[]) getLastCustomNonConfigurationInstance();

        // check if retrieving the data was a success
        if (avatarUrls == null) {
            // On a fresh start the single slot is seeded from the "flipboard" account's avatar;
            // without that account it stays null.
            avatarUrls = new String[1];

            Account fAccount = FlipboardManager.instance.getUser().getAccount("flipboard");
            if (fAccount != null) {
                avatarUrls[0] = fAccount.getAvatarUrl();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The debug menu is only inflated when trackRunnables is set, but the menu is always
        // reported as handled.
        boolean shouldDisplay = FlipboardManager.instance.trackRunnables;
        if (shouldDisplay) {
            getMenuInflater().inflate(R.menu.debug_options, menu);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start keeps the view in step with avatarUrls[0], for example after a
        // rotation restored it.
        loadAvatar();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // keep the avatar url across configuration changes
        return avatarUrls;
    }

    /**
     * Gallery results carry the image URI as intent data; when there is none, the camera path's
     * photoUri is used, because the camera wrote its picture to that file. Cancelled results and
     * unknown request codes are ignored.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CAMERA_IMAGE || requestCode == REQUEST_GALLERY_IMAGE)) {
            Uri uri = null;
            if (intent != null && intent.getData() != null) {
                uri = intent.getData();
            } else {
                uri = photoUri;
            }
            if (uri == null) {
                return;
            }
            // The loaded bitmap is compressed to JPEG at quality 85 on the computation scheduler
            // and uploaded; load errors close any progress dialog and show an error toast on the
            // UI thread.
            Load.with(this).load(uri.toString()).resize(256, 256).asBitmapObservable().observeOn(Schedulers.computation()).subscribe(new SubscriberAdapter<Bitmap>() {
                @Override
                public void onNext(Bitmap bitmap) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                    final byte[] imageData = bos.toByteArray();
                    uploadAvatar(imageData);
                }


                @Override
                public void onError(Throwable e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            FLToast.showError(ChooseAvatarActivity.this, getString(R.string.upload_bad_image));
                        }
                    });
                }
            });
        }
    }

    /**
     * labels and icons are parallel lists indexed by dialog row: 0 is camera, 1 is gallery,
     * baseCount (2) marks the first service row, and the last row is remove. With two qualifying
     * services there are five rows: rows 2 and 3 map to imageServices 0 and 1, and row 4 removes.
     * Icons are either drawable resource ids (Integer) or avatar URLs (String).
     */
    public void showPictureSourceDialog() {

        int baseCount;
        final List<String> labels = new ArrayList<>();
        final List<Object> icons = new ArrayList<>();

        labels.add(getString(R.string.take_photo));
        icons.add(R.drawable.camera);

        labels.add(getString(R.string.choose_existing_photo));
        icons.add(R.drawable.photos);

        baseCount = labels.size();

        List<ConfigService> services = flipboardManager.getLoggedInServices();
        final List<ConfigService> imageServices = new ArrayList<>();
        Iterator<ConfigService> i = services.iterator();
        // A service is offered only when its account has an avatar URL and it is not the flipboard
        // service itself (case-insensitive name match).
        while (i.hasNext()) {
            ConfigService service = i.next();
            Account account = flipboardManager.getUser().getAccount(service.id);

            if (account.getAvatarUrl() == null) {
                continue;
            }
            if ("flipboard".equalsIgnoreCase(service.getName())) {
                continue;
            }
            imageServices.add(service);
        }

        i = imageServices.iterator();
        while (i.hasNext()) {
            ConfigService service = i.next();
            Account account = flipboardManager.getUser().getAccount(service.id);
            logger.verbose("Adding image %s for service %s", account.getAvatarUrl(), service.getName());
            labels.add(Format.format("%s (%s)", service.getName(), account.getName()));
            icons.add(account.getAvatarUrl());
        }

        labels.add(getString(R.string.remove_photo));
        icons.add(R.drawable.icon_remove);

        final FLAlertDialogFragment fragment = new FLAlertDialogFragment();
        fragment.setTitleRes(R.string.compose_screen_pick_source);
        fragment.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public Object getItem(int position) {
                return labels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

                // Integer icons go into the static image view and String icons are loaded
                // circle-cropped into the download view; whichever view is unused is hidden.
                LinearLayout sv = (LinearLayout) View.inflate(ChooseAvatarActivity.this, R.layout.dialog_image_row, null);
                if (icons.get(position) instanceof Integer) {
                    ImageView staticImage = (ImageView) sv.findViewById(R.id.dialog_row_staticimage);
                    staticImage.setVisibility(View.VISIBLE);
                    staticImage.setImageResource((Integer) icons.get(position));
                    sv.findViewById(R.id.dialog_row_downloadimage).setVisibility(View.GONE);
                } else if (icons.get(position) instanceof String) {
                    ImageView downloadImage = (ImageView) sv.findViewById(R.id.dialog_row_downloadimage);
                    downloadImage.setVisibility(View.VISIBLE);
                    Load.with(downloadImage.getContext()).circleCrop().load((String) icons.get(position)).into(downloadImage);
                    sv.findViewById(R.id.dialog_row_staticimage).setVisibility(View.GONE);
                }
                TextView text = (TextView) sv.findViewById(R.id.dialog_row_text);
                text.setText(labels.get(position));
                return sv;
            }

        });

        fragment.setResponse(new FLDialogAdapter() {

            @Override
            public void onItemClicked(final DialogFragment dialog, int which) {
                // A tip dialog stays up while the camera permission is requested and is dismissed
                // on both outcomes. On grant, a timestamp-named file under "avatar_images" is
                // exposed through the FileProvider and kept in photoUri for handleActivityResult.
                // If the file cannot be created, the camera still launches without EXTRA_OUTPUT
                // and photoUri keeps its earlier value.
                if (which == 0) {
                    final RequestCameraPermissionTipDialogFragment requestCameraPermissionDialog = new RequestCameraPermissionTipDialogFragment();
                    requestCameraPermissionDialog.show(getSupportFragmentManager(), "request_camera_permission");
                    requestPermission(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                requestCameraPermissionDialog.dismiss();

                                // launch store photo intent
                                Intent in1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // ensure that we have the directory we need
                                File file = AndroidUtil.createFile(getApplicationContext(), "avatar_images", System.currentTimeMillis() + ".jpg");

                                if (null != file) {
                                    photoUri = FileProvider.getUriForFile(ChooseAvatarActivity.this.getApplicationContext(), FlipboardManager.fileProviderAuthority, file);
                                    in1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                }
                                startActivityForResult(in1, REQUEST_CAMERA_IMAGE);
                            } else {
                                requestCameraPermissionDialog.dismiss();
                                logger.info("CAMERA is not granted");
                            }
                        }
                    });

                } else if (which == 1) {
                    // The gallery result returns its URI as intent data, which
                    // handleActivityResult prefers over photoUri.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    dialog.getActivity().startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
                } else if (which == labels.size() - 1) {
                    avatarUrls[0] = "";
                    ImageView imageView = (ImageView) findViewById(R.id.account_avatar);
                    imageView.setImageResource(R.drawable.avatar_default_rectangle);
                    onAvatarRemoved();
                } else {
                    // which - baseCount turns the row index into an imageServices index; picking a
                    // service's avatar only stores and shows its URL, with no upload.
                    Account account = flipboardManager.getUser().getAccount(imageServices.get(which - baseCount).id);
                    ChooseAvatarActivity.this.avatarUrls[0] = account.getAvatarUrl();
                    ImageView imageView = (ImageView) findViewById(R.id.account_avatar);
                    Load.with(imageView.getContext()).load(avatarUrls[0]).into(imageView);
                }
                logger.debug("Item %d clicked", which);
            }
        });

        fragment.show(getSupportFragmentManager(), "source");
    }

    /**
     * No-op hooks for subclasses: onUploadComplete runs on the main thread after a successful
     * upload, and onAvatarRemoved runs after the remove row is chosen.
     */
    public void onUploadComplete() {
    }

    public void onAvatarRemoved() {
    }

    /**
     * Loads the current avatar into the avatar view.
     */
    public void loadAvatar() {
        ImageView avatarView = (ImageView) findViewById(R.id.account_avatar);
        // Loading is skipped when the layout has no avatar view or Load.canLoad rejects this
        // activity; otherwise the default image is the placeholder.
        if (avatarView != null && Load.canLoad(this)) {
            Load.with(this).placeholder(R.drawable.avatar_default_rectangle).load(avatarUrls[0]).into(avatarView);
        }
    }
}
