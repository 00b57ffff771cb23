// Stand-in for the ByteDance AppLog (Rangers) SDK configuration (vendor SDK, not on Maven Central):
// holds the app id, channel and the options the app sets.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private Picker picker;
    private boolean autoTrackEnabled;
    private boolean logEnable;
    private String version;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAid() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public InitConfig setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
        return this;
    }

    public InitConfig setPicker(Picker picker) {
        this.picker = picker;
        return this;
    }

    public InitConfig setAutoTrackEnabled(boolean enabled) {
        this.autoTrackEnabled = enabled;
        return this;
    }

    public InitConfig setLogEnable(boolean enabled) {
        this.logEnable = enabled;
        return this;
    }

    public InitConfig setVersion(String version) {
        this.version = version;
        return this;
    }

    public InitConfig setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }
}
