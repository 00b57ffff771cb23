/*
 * Writes a bitmap as a PNG into a folder on external storage and reports the outcome through a
 * callback. saveBitmap first checks that storage is mounted; if it is not, a toast is shown on the
 * caller's thread. Otherwise a new thread creates the folder, writes a file named by timestamp and
 * asks the media scanner to index it. The callback runs on that background thread, not the
 * caller's.
 */
package flipboard.toolbox.persist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    public interface SaveResultCallback {
        void onSuccess();

        void onFailure();
    }

    // 获取SD卡路径
   public static File getExternalStorageDir()  {
        // Any storage state other than mounted gives null instead of a directory, so callers must
        // check for null.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

    /**
     * 把视图存储到sdcard中去
     * @param context
     * @param bitmap
     * @param saveResultCallback
     */
    public static void saveBitmap(final Context context, final Bitmap bitmap, final SaveResultCallback saveResultCallback) {
        final File dir = getExternalStorageDir();
        if (dir != null){
            new Thread(new Runnable() {

                @Override
                public void run() {
                    File folder = new File(dir,"flipboard_photo");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    // Names files by local time down to the second, so two saves within the same
                    // second map to the same file name.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String date = dateFormat.format(new Date());
                    String name = date + ".png";

                    File myCaptureFile = new File(folder, name);

                    try {
                        FileOutputStream bos = new FileOutputStream(myCaptureFile);
                        try {
                            //压缩方式
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        // Success is reported only after the stream has been flushed and closed;
                        // either exception reports failure instead.
                        saveResultCallback.onSuccess();
                    } catch (FileNotFoundException e) {
                        saveResultCallback.onFailure();
                        e.printStackTrace();
                    } catch (IOException e) {
                        saveResultCallback.onFailure();
                        e.printStackTrace();
                    }
                    // Runs after the try block on both paths, asking the media scanner to index
                    // the file so it appears in gallery apps.
                    Uri uri = Uri.fromFile(myCaptureFile);
                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            }).start();
        }else {
            Toast.makeText(context, "设备自带的存储不可用", Toast.LENGTH_LONG).show();
        }
    }
}
