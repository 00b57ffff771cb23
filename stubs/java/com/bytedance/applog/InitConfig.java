// Stand-in for the ByteDance AppLog (Rangers) SDK configuration (vendor SDK, not on Maven Central):
// holds the app id, channel and the options the app sets. The one-letter setters are the minified
// names the caller uses.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private Picker picker;
    private boolean autoTrackEnabled;
    private boolean logEnable;
    private String abClientVersion;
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

    /** setUriConfig */
    public InitConfig e0(int uriConfig) {
        this.uriConfig = uriConfig;
        return this;
    }

    /** setPicker */
    public InitConfig c0(Picker picker) {
        this.picker = picker;
        return this;
    }

    /** setAutoTrackEnabled */
    public InitConfig a0(boolean enabled) {
        this.autoTrackEnabled = enabled;
        return this;
    }

    /** setLogEnable */
    public InitConfig b0(boolean enabled) {
        this.logEnable = enabled;
        return this;
    }

    /** setVersion */
    public InitConfig f0(String version) {
        this.abClientVersion = version;
        return this;
    }

    /** setAutoStart */
    public InitConfig Z(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }
}
