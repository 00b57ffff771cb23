// Stand-in for the ByteDance AppLog (Rangers) auto-tracker (vendor SDK, not on Maven Central). The
// vendor's build plugin puts these calls into every click/check/touch/page handler so the SDK can
// record them as analytics events; analytics are not rebuilt here, so each call records nothing.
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

    /** A dialog button was clicked. */
    public static void onClick(DialogInterface dialog, int which) {
    }

    /** An adapter item was clicked. */
    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /** A view gained or lost the focus. */
    public static void onFocusChange(View view, boolean hasFocus) {
    }

    /** A compound button was checked or unchecked. */
    public static void onCheckedChanged(CompoundButton button, boolean isChecked) {
    }

    /** A seek bar was let go. */
    public static void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** A touch reached an activity. */
    public static void dispatchTouchEvent(MotionEvent event) {
    }

    /** A menu item was clicked. */
    public static void onMenuItemClick(MenuItem item) {
    }

    /** A web page finished loading. */
    public static void onPageFinished(Object webViewClient, WebView view, String url) {
    }

    /** A web page started loading. */
    public static void onPageStarted(Object webViewClient, WebView view, String url, Bitmap favicon) {
    }

    /** A fragment resumed. */
    public static void onResume(Object fragment) {
    }

    /** A fragment paused. */
    public static void onPause(Object fragment) {
    }

    /** A fragment was hidden or shown. */
    public static void onHiddenChanged(Object fragment, boolean hidden) {
    }

    /** A fragment became visible or invisible to the user. */
    public static void setUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }
}
