/*
 * Shows a flipmag2 page in a web view. The constructor inflates the layout, binds the web view,
 * then builds the page URL from a base URL kept in settings (with a fallback) and adds every query
 * parameter of the item's source magazine URL before loading it. It passes the action bar height,
 * converted to density-independent units, to configureGlobals through a Flipmag2 callback, and
 * then binds the activity's toolbar. As a flippable child it reports no pages and draws itself
 * whole.
 */
package flipboard.gui.item;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.DetailActivity;
import flipboard.app.flipping.FlippableChild;
import flipboard.cn.R;
import flipboard.gui.FLWebView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.FLWebViewClient;

import okhttp3.HttpUrl;

/**
 * Shows a flipmag2 page in a web view, passing on the query parameters of the item's source magazine URL.
 */
@SuppressLint("ViewConstructor")
public class Flipmag2DetailView extends FrameLayout implements FlippableChild {

    public FLWebView webview;

    public Flipmag2DetailView(DetailActivity context, FeedItem item) {
        super(context);
        context.getLayoutInflater().inflate(R.layout.detail_item_flipmag2, this, true);
        // Binding must follow the inflate, or the web view field is still null at the next line.
        ButterKnife.bind(this);

        webview.setWebViewClient(new FLWebViewClient(context, item));
        // HttpUrl.parse gives null for a URL it cannot parse, and a missing source URL also gives
        // null; in both cases no parameters are copied below.
        HttpUrl uri = item.sourceMagazineURL != null ? HttpUrl.parse(item.sourceMagazineURL) : null;

        String flipmag2Url = FlipboardManager.instance.settingsPrefs.getString("flipmag2_url", "http://cdn.magazine.example/flipmag2");
        HttpUrl flipmag2Uri = HttpUrl.parse(flipmag2Url);

        HttpUrl.Builder urlBuilder = flipmag2Uri.newBuilder();

        //append uri pram
        if (uri != null) {
            for (String name : uri.queryParameterNames()) {
                // queryParameter returns only the first value of a name, so repeated names are
                // copied once: "?a=1&a=2&b=3" adds a=1 and b=3.
                urlBuilder.addQueryParameter(name, uri.queryParameter(name));
            }
        }

        //load url
        String flipUrl = urlBuilder.build().toString();
        webview.loadUrl(flipUrl);

        // The height in pixels is divided by the screen density and truncated: 168 px at density
        // 3.0 gives 56.
        new Flipmag2() {
            @Override
            public void apply(FlipmagGlobals globals) {
                configureGlobals(globals);
            }
        }.apply(new FlipmagGlobals((int) (getResources().getDimensionPixelSize(R.dimen.action_bar_height) / getResources().getDisplayMetrics().density)));

        DetailActivity.bindToolbarForActivity(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getPageCount() {
        // No page count is reported, so flipping never steps through pages inside this view.
        return 0;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void setCurrentPage(int page) {

    }

    @Override
    public void setNextViewIndex(int index) {

    }

    @Override
    public void drawPage(Canvas canvas, int page) {
        // The page index is ignored, and the whole view is drawn for any page.
        draw(canvas);
    }

    public interface Flipmag2 {
        void apply(FlipmagGlobals globals);
    }

    public static void configureGlobals(FlipmagGlobals globals) {
    }
}
