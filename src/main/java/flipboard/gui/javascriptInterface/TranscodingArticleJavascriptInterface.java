/*
 * Exposes one method to page script that opens the photo browser. The whole URL array and the
 * current image URL go into intent extras, and an empty array returns without starting anything.
 */
package flipboard.gui.javascriptInterface;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import flipboard.activities.PhotoBrowserActivity;

public class TranscodingArticleJavascriptInterface {

    public Context context;

    public TranscodingArticleJavascriptInterface(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void startPhotoBrowserActivity(String curImageUrl, String[] imageUrls) {
        Intent intent = new Intent();
        if (imageUrls.length == 0){
            return;
        }
        intent.putExtra("imageUrls",  imageUrls);
        intent.putExtra("curImageUrl", curImageUrl);
        intent.setClass(context, PhotoBrowserActivity.class);
        context.startActivity(intent);
    }
}
