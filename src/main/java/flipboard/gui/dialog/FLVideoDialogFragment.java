/*
 * Frameless dialog fragment that hosts one custom view handed over through a WebChromeClient
 * callback. showCustomView stores the view, and onCreateView adds it to the container; if none was
 * stored by the time the view exists, the fragment removes itself. Stopping removes the view and
 * tells its callback it was hidden. Unlike its base class, it is not retained.
 */
package flipboard.gui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.fragment.app.DialogFragment;

import flipboard.cn.R;

public class FLVideoDialogFragment extends FLDialogFragment {

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ViewGroup videoContainer;

    /**
     * Only one custom view at a time. A second request is refused by telling its own callback
     * that its view was hidden.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Must happen before the fragment's view is created, since only onCreateView adds the
        // stored view to the container.
        this.customView = view;
        this.customViewCallback = callback;
    }

    public void hideCustomView() {
        if (customView != null) {
            videoContainer.removeView(this.customView);
            // Cleared before the callback runs, so a showCustomView call made from inside the
            // callback is accepted.
            this.customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FloydTheme);
        // Overrides the retained default, so the fragment and its custom view do not survive
        // activity recreation.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.video_fragment, container, true);
        videoContainer = (ViewGroup) layout.findViewById(R.id.videoview_container);
        if (customView != null) {
            videoContainer.addView(customView);
        }
        return layout;
    }

    @Override
    public void onStop() {
        // Hides the view before the superclass stops, so the callback is told on every stop.
        hideCustomView();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (customView == null) {
            // With nothing to show, the fragment removes itself right away.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
