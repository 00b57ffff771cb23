/*
 * Extends NativeAd with two methods taking a String, one returning String and one returning
 * Drawable.
 */
package com.google.ads.formats;

import android.graphics.drawable.Drawable;

public abstract interface NativeCustomTemplateAd
  extends NativeAd
{
  public abstract String b(String paramString);
  
  public abstract Drawable c(String paramString);
}
