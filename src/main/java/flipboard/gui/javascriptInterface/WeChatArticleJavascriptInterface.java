/*
 * Lets page script open the photo browser for a gallery given as a URL array plus an index. The
 * URL at that index becomes the current image, and an empty array returns without starting
 * anything.
 */
package flipboard.gui.javascriptInterface;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import flipboard.activities.PhotoBrowserActivity;

public class WeChatArticleJavascriptInterface {

    public Context context;

    public WeChatArticleJavascriptInterface(Context context){
        this.context = context;
    }


    @JavascriptInterface
    public void startPhotoBrowserActivity(String[] imageUrls, int index) {
        Intent intent = new Intent();
        if (imageUrls.length == 0){
            return;
        }
        intent.putExtra("curImageUrl", imageUrls[index]);
        intent.putExtra("imageUrls", imageUrls);
        intent.setClass(context, PhotoBrowserActivity.class);
        context.startActivity(intent);

    }

}
