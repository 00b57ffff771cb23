/*
 * Declares the base interface that the three native ad interfaces extend.
 */
package com.google.ads.formats;

public abstract interface NativeAd
{
  public abstract void a(String paramString);
  
  public abstract void c();
}
