// Stand-in for the youth Banner 1.x library (not on Maven Central): the loader a banner calls to
// show each of its images.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
