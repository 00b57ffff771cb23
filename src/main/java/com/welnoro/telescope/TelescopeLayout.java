package com.welnoro.telescope;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

/**
 * A layout from which screenshots are taken for bug reports; they are kept in the "telescope" folder
 * of the app's external cache, which {@link #cleanUp(Context)} empties.
 */
public class TelescopeLayout extends FrameLayout {

    public TelescopeLayout(Context context) {
        super(context);
    }

    public TelescopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Deletes the screenshots kept for bug reports. */
    public static void cleanUp(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            delete(new File(cacheDir, "telescope"));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
