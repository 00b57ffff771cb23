/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.google.ads.formats;

public abstract interface NativeCustomTemplateAd$OnCustomClickListener {}
