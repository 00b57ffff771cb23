/*
 * Callback interface taking one NativeCustomTemplateAd and returning nothing.
 */
package com.google.ads.formats;

public abstract interface NativeCustomTemplateAd$OnCustomTemplateAdLoadedListener
{
  public abstract void a(NativeCustomTemplateAd paramNativeCustomTemplateAd);
}
