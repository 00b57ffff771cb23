// Stand-in for the youth Banner 1.x library (not on Maven Central): told which image was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
