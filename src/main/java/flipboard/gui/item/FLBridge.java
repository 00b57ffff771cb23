/*
 * Receives calls from the JavaScript running in the article web view and forwards them to the
 * FlipmagDetailViewTablet given at construction. The size callbacks turn CSS pixel strings into
 * device pixels. The HTML callbacks scrape anchor URLs into the view's links list and request a
 * short URL for each one.
 */
package flipboard.gui.item;

import android.webkit.JavascriptInterface;

import flipboard.service.FlipboardManager;
import flipboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

class FLBridge {
    final FlipmagDetailViewTablet tablet;

    FLBridge(FlipmagDetailViewTablet article) {
        tablet = article;
    }

    @JavascriptInterface
    public void log(final String string) {
    }

    @JavascriptInterface
    public void setContentHeight(String sized) {
        // Integer.parseInt throws NumberFormatException on text such as "120.5". The value is
        // scaled by density and rounded up, so 101 at density 1.5 gives 152.
        final int height = Integer.parseInt(sized);
        tablet.setContentHeight((int) Math.ceil(height * tablet.density));
    }

    @JavascriptInterface
    public void setContentWidth(String sizef) {
        final int width = Integer.parseInt(sizef);
        tablet.setContentWidth((int) Math.ceil(width * tablet.density));
    }

    @JavascriptInterface
    public void dumpHTML(String webviewHtml) {
    }

    @JavascriptInterface
    public void parseHTML(String html) {
        parseHTMLForLinks(html);
    }

    @JavascriptInterface
    public void parseHTMLForLinks(String html) {
        int startIndex = 0;
        int linkIndex = 0;
        while ((linkIndex = html.indexOf("<a href=\"", startIndex)) >= 0) {
            // Skips the 9 characters of the matched prefix, so the URL runs from here to the next
            // double quote. The search then resumes at that quote.
            linkIndex += 9;
            String url = html.substring(linkIndex, html.indexOf("\"", linkIndex));
            if (tablet.links == null) { tablet.links = new ArrayList<String>(); }
            // links keeps first-seen order with no duplicates, across calls as well.
            if (!tablet.links.contains(url)) { tablet.links.add(url); }
            startIndex = html.indexOf("\"", linkIndex);
        }

        if ((tablet.links != null) && !tablet.links.isEmpty()) {
            // get short link
            for (final String url : tablet.links) {
                if (tablet.linkMap == null) { tablet.linkMap = new HashMap<String, String>(); }
                // A request goes out for every entry in links, including entries gathered by
                // earlier calls. Each callback is given the view and the unencoded URL.
                FlipboardManager.instance.getShortUrl(FlipboardManager.instance.getUser(), StringUtil.encode(url), new LinkResolveCallback(tablet, url));
            }
        }
    }
}
