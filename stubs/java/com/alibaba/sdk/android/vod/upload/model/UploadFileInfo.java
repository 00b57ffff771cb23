// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not on Maven
// Central): one file of an upload.
package com.alibaba.sdk.android.vod.upload.model;

import com.alibaba.sdk.android.vod.upload.common.VodUploadStateType;

public class UploadFileInfo {
    private final String filePath;
    private final VodInfo vodInfo;
    private VodUploadStateType status = VodUploadStateType.INIT;

    public UploadFileInfo(String filePath, VodInfo vodInfo) {
        this.filePath = filePath;
        this.vodInfo = vodInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public VodInfo getVodInfo() {
        return vodInfo;
    }

    public VodUploadStateType getStatus() {
        return status;
    }

    public void setStatus(VodUploadStateType status) {
        this.status = status;
    }
}
