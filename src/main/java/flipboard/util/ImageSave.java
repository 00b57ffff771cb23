package flipboard.util;

import android.Manifest;
import android.os.Build;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.extension.ContextExtKt;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.rx.ObserverAdapter;

/**
 * Saves an item's image (its largest url) to the device's Pictures folder through the download
 * service, asking for the storage permission first where the system needs it (below Android 10).
 */
public class ImageSave {

    public static void saveImage(FlipboardActivity activity, FeedItem item, Section section) {
        saveImageWithPermission(activity, item, section);
    }

    public static void saveImageWithPermission(final FlipboardActivity activity, final FeedItem item, Section section) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            save(activity, item);
            return;
        }
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new ObserverAdapter<Boolean>() {
                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            save(activity, item);
                        }
                    }
                });
    }

    private static void save(FlipboardActivity activity, FeedItem item) {
        String url = item.getLargestUrl();
        if (url != null) {
            ContextExtKt.saveImageToGallery(activity, url, null);
        }
    }
}
