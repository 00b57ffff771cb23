/*
 * Callback interface taking one NativeContentAd and returning nothing.
 */
package com.google.ads.formats;

public abstract interface NativeContentAd$OnContentAdLoadedListener
{
  public abstract void a(NativeContentAd paramNativeContentAd);
}
