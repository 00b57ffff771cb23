// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not on Maven
// Central): a video's details for the video service. m = setTitle, k = setDesc, i = setCateId,
// j = setCoverUrl (minified names the caller uses).
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
    private String title;
    private String desc;
    private Integer cateId;
    private String coverUrl;

    public void m(String title) {
        this.title = title;
    }

    public void k(String desc) {
        this.desc = desc;
    }

    public void i(Integer cateId) {
        this.cateId = cateId;
    }

    public void j(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }
}
