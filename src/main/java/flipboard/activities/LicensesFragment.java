/*
 * Shows the bundled licenses HTML page. Each onCreateView call builds a fresh WebView, sizes it to
 * wrap its content and loads the asset file, ignoring the view returned by the parent class.
 * newInstance is a plain factory that takes no arguments.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

public class LicensesFragment extends FlipboardFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WebView view = new WebView(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.loadUrl("file:///android_asset/licenses.html");

        return view;
    }

    public static LicensesFragment newInstance() {
        return new LicensesFragment();
    }
}
