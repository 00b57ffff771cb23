/*
 * Extends NativeAd with four no-argument methods returning String and one returning an Android
 * Drawable.
 */
package com.google.ads.formats;

import android.graphics.drawable.Drawable;

public abstract interface NativeAppInstallAd
  extends NativeAd
{
  public abstract String d();
  
  public abstract Drawable e();
  
  public abstract String f();
  
  public abstract String g();
  
  public abstract String h();
}
