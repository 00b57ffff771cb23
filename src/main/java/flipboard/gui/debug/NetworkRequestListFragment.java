/*
 * Lists logged network requests, with each row showing the request URL and how long ago it
 * started. The entries come from RequestLogManager when the view is created and again when the
 * menu item flipboard_api_requests is chosen. populateList copies the entries into a snapshot
 * behind a new adapter, then sets up tap and long-press handling. A tap opens a
 * NetworkRequestFragment for that entry in fragment_container and puts it on the back stack. A
 * long press copies the URL to the clipboard and shows a toast.
 */
package flipboard.gui.debug;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardFragment;
import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.io.RequestLogManager;
import flipboard.model.RequestLogEntry;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示所有的debug的请求列表
 */
public class NetworkRequestListFragment extends FlipboardFragment {
    /**
     * Assigned in onCreateView before populateList first runs, and populateList needs it to be
     * non-null.
     */
    public ListView listView;

    public void populateList(final List<RequestLogEntry> list) {
        // The adapter and the tap handler both read this copy, so they work from one fixed
        // snapshot of the caller's list.
        final List<RequestLogEntry> entries = new ArrayList<>(list);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                Holder holder;
                // Row recycling: new rows are inflated and their two text views are cached in a
                // Holder stored as the tag, and recycled rows get the Holder back from that tag.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.settings_click_row, null);
                    holder = new Holder();
                    convertView.setTag(holder);
                    holder.urlText = convertView.findViewById(R.id.settings_click_row_text);
                    holder.urlText.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Long URLs wrap to at most eight lines.
                    holder.urlText.setMaxLines(8);
                    holder.footerText = convertView.findViewById(R.id.settings_click_row_footer);
                    // The row layout's footer is made visible so it can carry the relative start
                    // time.
                    holder.footerText.setVisibility(View.VISIBLE);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                RequestLogEntry entry = getItem(position);
                holder.urlText.setText(entry.url);
                holder.footerText.setText(TimeUtil.formatCompactTimeAgoNoFlag(getActivity(), entry.startTimeUTC));

                return convertView;
            }

            @Override
            public RequestLogEntry getItem(int position) {
                return entries.get(position);
            }

            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so ids are not stable across reloads.
                return position;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
                // Reports the click to the applog Tracker before handling it.
                Tracker.onItemClick(parent, view, position, id);
                RequestLogEntry entry = entries.get(position);
                NetworkRequestFragment detailsFragment = new NetworkRequestFragment();
                detailsFragment.setEntry(entry);
                // Replace rather than add, so that the back stack entry brings the list back when
                // Back is pressed.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, detailsFragment)
                        .addToBackStack("single log entry")
                        .commit();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                AndroidUtil.copyToClipboard(getActivity(), list.get(i).url);
                Toast.makeText(getActivity(), "URL copied to clipboard.", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press so the tap handler does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.requests_log, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is itself the ListView.
        listView = (ListView) View.inflate(inflater.getContext(), R.layout.left_drawer_listview, null);

        populateList(RequestLogManager.loadEntries());

        // Without this the fragment's onCreateOptionsMenu is never called, and the refresh item
        // would not appear.
        setHasOptionsMenu(true);
        return listView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.flipboard_api_requests) {
            // Reloading builds a new snapshot, adapter and listeners, replacing the old ones.
            populateList(RequestLogManager.loadEntries());
        }
        // Returns true for every item, so every menu selection counts as handled here, including
        // items other than refresh.
        return true;
    }

    /**
     * Caches a row's two text views so that getView does not have to look them up again when the
     * row is recycled.
     */
    public static class Holder {
        public FLStaticTextView urlText;
        public FLStaticTextView footerText;
    }
}
