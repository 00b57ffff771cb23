/*
 * Builds a white vertical panel with an optional title row and a list of menu items. Items live in
 * a MenuBuilder that the caller fills through getMenu or inflateMenu. updateMenu then copies the
 * visible items into a list that both the adapter and the click handler read, and notifies the
 * adapter. Changes to the menu show only after updateMenu runs, which inflateMenu does itself.
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet that shows the visible items of a menu as a list under an optional title; a click goes to the listener.
 */
public class MenuSheetView extends LinearLayout {

    public enum MenuType {
        LIST,
        GRID
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final MenuBuilder menu;
    private final MenuType menuType;
    private final ListView listView;
    /**
     * Snapshot of the menu's visible items; positions in the list view index into it.
     */
    private final List<MenuItem> items = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the menu item's own id rather than its position.
            return items.get(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row gets the item's icon at its start, and a disabled item's row is set
            // disabled too.
            TextView view = convertView instanceof TextView ? (TextView) convertView : newRow(parent.getContext());
            MenuItem item = items.get(position);
            view.setText(item.getTitle());
            view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            view.setEnabled(item.isEnabled());
            return view;
        }
    };

    public MenuSheetView(Context context, MenuType menuType, int titleRes, OnMenuItemClickListener listener) {
        this(context, menuType, context.getString(titleRes), listener);
    }

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, final OnMenuItemClickListener listener) {
        super(context);
        this.menuType = menuType;
        this.menu = new MenuBuilder(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        // A null title adds no title row.
        if (title != null) {
            TextView titleView = newRow(context);
            titleView.setText(title);
            addView(titleView);
        }
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onMenuItemClick(items.get(position));
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newRow(Context context) {
        TextView row = new TextView(context);
        // 16 dp in pixels, used for the title and for every row.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public Menu getMenu() {
        return menu;
    }

    public void inflateMenu(int menuRes) {
        // Passing -1 skips inflation but still refreshes the list from the menu's current items.
        if (menuRes != -1) {
            new MenuInflater(getContext()).inflate(menuRes, menu);
        }
        updateMenu();
    }

    /** Shows the menu's current visible items. */
    public void updateMenu() {
        items.clear();
        // Hidden items are skipped, so list positions count only visible items.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
            }
        }
        // Makes the list view redraw from the new snapshot.
        adapter.notifyDataSetChanged();
    }
}
