// Stand-in for the ByteDance AppLog (Rangers) auto-tracker (vendor SDK, not on Maven Central). The
// vendor's build plugin puts these calls into every click/check/touch/page handler so the SDK can
// record them as analytics events; analytics are not rebuilt here, so each call records nothing.
// The one-letter names are the minified ones the callers use.
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public final class Tracker {
    private Tracker() {
    }

    /** A view was clicked. */
    public static void onClick(View view) {
    }

    /** A view was clicked (minified onClick). */
    public static void f(View view) {
    }

    /** A view was clicked through another click listener. */
    public static void d(View view) {
    }

    /** A dialog button was clicked. */
    public static void onClick(DialogInterface dialog, int which) {
    }

    /** A dialog button was clicked (minified onClick). */
    public static void e(DialogInterface dialog, int which) {
    }

    /** An adapter item was clicked. */
    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /** An adapter item was clicked (minified onItemClick). */
    public static void j(AdapterView<?> parent, View view, int position, long id) {
    }

    /** A view gained or lost the focus. */
    public static void g(View view, boolean hasFocus) {
    }

    /** A compound button was checked or unchecked. */
    public static void c(CompoundButton button, boolean isChecked) {
    }

    /** A seek bar was let go. */
    public static void t(SeekBar seekBar) {
    }

    /** A touch reached an activity. */
    public static void b(MotionEvent event) {
    }

    /** A menu item was clicked. */
    public static void l(MenuItem item) {
    }

    /** A web page finished loading. */
    public static void m(Object webViewClient, WebView view, String url) {
    }

    /** A web page started loading. */
    public static void n(Object webViewClient, WebView view, String url, Bitmap favicon) {
    }

    /** A fragment resumed. */
    public static void p(Object fragment) {
    }

    /** A fragment paused. */
    public static void s(Object fragment) {
    }

    /** A fragment was hidden or shown. */
    public static void i(Object fragment, boolean hidden) {
    }

    /** A fragment became visible or invisible to the user. */
    public static void v(Object fragment, boolean isVisibleToUser) {
    }
}
