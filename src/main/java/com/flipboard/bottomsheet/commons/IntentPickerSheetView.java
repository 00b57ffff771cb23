/*
 * Builds a white vertical panel with a title and a three-column grid of entries for an intent. The
 * entries are gathered only when the view is attached to a window: the caller's mixins come first,
 * then one entry for each activity the PackageManager resolves for the intent. The optional filter
 * then drops entries and the optional comparator orders them. Filter, sort and mixins therefore
 * take effect only if set before attaching. The grid's adapter and click handler share that one
 * list, so a clicked position maps to the entry shown there.
 */
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A sheet that lists the activities that can handle an intent (plus extra "mixin" entries) in a grid;
 * picking one tells the listener.
 */
public class IntentPickerSheetView extends LinearLayout {

    /**
     * Receives the entry the user tapped; getConcreteIntent turns it into an intent aimed at that
     * activity.
     */
    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    /**
     * Returns false to drop an entry; it is applied to mixins and resolved activities alike.
     */
    public interface Filter {
        boolean include(ActivityInfo info);
    }

    /** One entry of the picker: an activity that handles the intent, or a mixin of this app. */
    public static class ActivityInfo {
        /**
         * Not final: resolved entries get their icon after construction, in onAttachedToWindow.
         */
        public Drawable icon;
        public final String label;
        public final ComponentName componentName;
        /**
         * Null for mixins, which are built from a class of this app rather than resolved.
         */
        public final ResolveInfo resolveInfo;
        public Object tag;

        public ActivityInfo(ResolveInfo resolveInfo, CharSequence label, ComponentName componentName) {
            this.resolveInfo = resolveInfo;
            this.label = label.toString();
            this.componentName = componentName;
        }

        /**
         * Mixin entry: points at an activity class of this app by context and class name.
         */
        public ActivityInfo(Drawable icon, String label, Context context, Class<?> clazz) {
            this.icon = icon;
            this.resolveInfo = null;
            this.label = label;
            this.componentName = new ComponentName(context, clazz.getName());
        }

        /**
         * Copies the base intent and sets the component, so the copy targets exactly this activity
         * and the original stays unchanged.
         */
        public Intent getConcreteIntent(Intent intent) {
            Intent concreteIntent = new Intent(intent);
            concreteIntent.setComponent(componentName);
            return concreteIntent;
        }
    }

    private final Intent intent;
    private final OnIntentPickedListener listener;
    private final GridView gridView;
    /**
     * Copied into the shown list on each attach; setMixins replaces the entries rather than
     * appending.
     */
    private final List<ActivityInfo> mixins = new ArrayList<>();
    private Filter filter;
    private Comparator<ActivityInfo> sortMethod;

    public IntentPickerSheetView(Context context, Intent intent, int titleRes, OnIntentPickedListener listener) {
        this(context, intent, context.getString(titleRes), listener);
    }

    public IntentPickerSheetView(Context context, Intent intent, String title, OnIntentPickedListener listener) {
        super(context);
        this.intent = intent;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        // 16 dp in pixels; e.g. at density 2.0 the padding is 32 pixels.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView);
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setSortMethod(Comparator<ActivityInfo> sortMethod) {
        this.sortMethod = sortMethod;
    }

    public void setMixins(List<ActivityInfo> infos) {
        mixins.clear();
        mixins.addAll(infos);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Built fresh on every attach, so re-attaching re-queries the PackageManager and uses the
        // current filter, sort and mixins; the sort may move the mixins from the front.
        final List<ActivityInfo> infos = new ArrayList<>(mixins);
        PackageManager packageManager = getContext().getPackageManager();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            ActivityInfo info = new ActivityInfo(resolveInfo, resolveInfo.loadLabel(packageManager),
                    new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            info.icon = resolveInfo.loadIcon(packageManager);
            infos.add(info);
        }
        if (filter != null) {
            // Walks backwards so removing an element does not shift the ones still to be checked.
            for (int i = infos.size() - 1; i >= 0; i--) {
                if (!filter.include(infos.get(i))) {
                    infos.remove(i);
                }
            }
        }
        if (sortMethod != null) {
            // Collections.sort is stable, so entries the comparator treats as equal keep their
            // order.
            Collections.sort(infos, sortMethod);
        }
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return infos.size();
            }

            @Override
            public ActivityInfo getItem(int position) {
                return infos.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, since entries have no id of their own.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled TextView row when given one; the icon is drawn above the
                // label.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                ActivityInfo info = infos.get(position);
                view.setText(info.label);
                view.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
                return view;
            }
        });
        // The lambda captures the same list the adapter shows, so position indexes the clicked
        // entry.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onIntentPicked(infos.get(position));
            }
        });
    }
}
