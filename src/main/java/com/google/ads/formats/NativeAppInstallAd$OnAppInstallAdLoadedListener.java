/*
 * Callback interface taking one NativeAppInstallAd and returning nothing.
 */
package com.google.ads.formats;

public abstract interface NativeAppInstallAd$OnAppInstallAdLoadedListener
{
  public abstract void a(NativeAppInstallAd paramNativeAppInstallAd);
}
