// Stand-in for the ByteDance AppLog (Rangers) circle-selection picker (vendor SDK, not on Maven
// Central): the vendor's on-screen tool for choosing views to track. It shows nothing here.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public Picker(Application application, InitConfig config) {
    }
}
