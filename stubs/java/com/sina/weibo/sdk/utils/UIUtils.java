// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, see Oauth2AccessToken): its dp-to-px helper.
package com.sina.weibo.sdk.utils;

import android.content.Context;

public class UIUtils {
    public static int dip2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
