// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not on Maven
// Central): the state of an upload client.
package com.alibaba.sdk.android.vod.upload.common;

public enum VodUploadStateType {
    INIT, STARTED, PAUSED, STOPED, FAIlURE, SUCCESS
}
