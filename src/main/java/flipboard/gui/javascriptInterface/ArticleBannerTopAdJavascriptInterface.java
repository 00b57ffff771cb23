/*
 * Bridges page script to native code for a banner ad click: it sends the scheme and URL through
 * the deep-link router, then parses the ad JSON with Gson and submits the ad's click usage.
 */
package flipboard.gui.javascriptInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import flipboard.app.DeepLinkRouter;
import flipboard.model.ActionURL;
import flipboard.model.FlipboardAd;

public class ArticleBannerTopAdJavascriptInterface {

    public Context context;

    public ArticleBannerTopAdJavascriptInterface(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void processDeepLink(String scheme, String url, String ads){
        DeepLinkRouter.instance.openActionURL(new ActionURL(scheme, url, "", ""), "", null);
        Gson gson = new Gson();
        FlipboardAd flipboardAd = gson.fromJson(ads, FlipboardAd.class);
        flipboardAd.submitClickUsage(null);
    }

}
