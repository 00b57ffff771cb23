/*
 * Loads a help URL into a web view inside a fragment. newInstance stores the URL under
 * "extra_help_url". onCreateView inflates the layout, binds the toolbar and web view, starts
 * loading, and shows the toolbar's loading indicator until the page finishes. onActivityCreated
 * then makes the bound toolbar the action bar, which relies on onCreateView having run first. When
 * HelpshiftHelper is enabled, a menu item with id 1 opens a help chat.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.util.FLWebViewClient;
import flipboard.util.HelpshiftHelper;

/**
 * A Fragment that shows a help page in a web view.
 */
public class WebHelpFragment extends FlipboardFragment {
    public FLToolbar toolbar;
    public FLWebView webView;

    public static WebHelpFragment newInstance(String url) {
        WebHelpFragment fragment = new WebHelpFragment();
        Bundle args = new Bundle();
        args.putString("extra_help_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FlipboardActivity activity = getFlipboardActivity();
        // The toolbar field is set only by the binding in onCreateView, which runs before this
        // callback.
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (HelpshiftHelper.isEnabled()) {
            // Item id 1 is matched in onOptionsItemSelected; with Helpshift disabled, the menu
            // gets no extra item.
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.settings_help_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_help, container, false);
        ButterKnife.bind(this, view);

        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

        // Kept in a final local so the anonymous client can hide it when the page finishes.
        final ProgressBar loadingIndicator = toolbar.getLoadingIndicator();
        webView.setWebViewClient(new FLWebViewClient(getActivity(), null) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.requestLayout();
                loadingIndicator.setVisibility(View.GONE);
            }
        });

        // The fragment must be created through newInstance; otherwise there is no arguments bundle
        // to read.
        String urlToLoad = getArguments().getString("extra_help_url");
        webView.loadUrl(urlToLoad);
        // Shown after loadUrl is called and hidden again in onPageFinished.
        loadingIndicator.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 1) {
            HelpshiftHelper.showChat(getActivity(), "help");
        }
        // The superclass still sees every item, including the chat item handled above.
        return super.onOptionsItemSelected(item);
    }
}
