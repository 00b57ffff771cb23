/*
 * Shows one logged network request as pretty-printed text that scrolls both vertically and
 * horizontally. onCreateView nests a text view inside a HorizontalScrollView inside a ScrollView
 * and shows a placeholder. It then formats the entry on a background AsyncTask and puts the result
 * into the text view on the main thread. The entry is read when the task runs, so it has to be set
 * through setEntry before the view is created.
 */
package flipboard.gui.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import flipboard.activities.FlipboardFragment;
import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.model.RequestLogEntry;
import flipboard.toolbox.JavaUtil;

/**
 * Shows the JSON of the request being looked at.
 */
public class NetworkRequestFragment extends FlipboardFragment {
    public RequestLogEntry entry;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        int padding = c.getResources().getDimensionPixelSize(R.dimen.item_space);
        final ScrollView view = new ScrollView(c);
        view.setPadding(padding, padding, padding, padding);
        // Fill-viewport stretches the horizontal scroller to at least the screen height when the
        // text is short.
        view.setFillViewport(true);
        HorizontalScrollView hscroll = new HorizontalScrollView(c);
        view.addView(hscroll);

        final FLTextView textView = new FLTextView(c);
        // Shown only until onPostExecute replaces it with the formatted text.
        textView.setText("Parsing and formatting json...");
        hscroll.addView(textView);
        new AsyncTask<Void, Void, String>() {
            @Override
            public void onPostExecute(@NonNull String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread, so touching the view here is allowed.
                textView.setText(s);
            }

            @Override
            public String doInBackground(@NonNull Void... voids) {
                // Runs off the main thread, because formatting a large entry could stall the UI.
                return JavaUtil.prettyPrint(entry);
            }
        }.execute(new Void[]{null});
        return view;
    }

    public void setEntry(RequestLogEntry entry) {
        this.entry = entry;
    }
}
