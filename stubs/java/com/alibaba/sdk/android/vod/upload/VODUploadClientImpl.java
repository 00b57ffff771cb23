// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not on Maven
// Central). It keeps the queue of files and the client's state and tells the callback that each
// file starts (so the app can fetch its upload auth). The Aliyun video cloud cannot be reached:
// once an auth and address are given, a readable, non-empty file counts as uploaded (its whole
// size reported as progress, then success); a missing file or auth fails with "UploadUnavailable".
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.common.VodUploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;
    private VodUploadStateType status = VodUploadStateType.INIT;
    private long partSize;

    public VODUploadClientImpl(Context context) {
    }

    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, vodInfo));
    }

    public void start() {
        if (status == VodUploadStateType.STARTED || status == VodUploadStateType.PAUSED) return;
        status = VodUploadStateType.STARTED;
        next();
    }

    private void next() {
        for (final UploadFileInfo file : files) {
            if (file.getStatus() == VodUploadStateType.INIT) {
                file.setStatus(VodUploadStateType.STARTED);
                main.post(() -> callback.onUploadStarted(file));
                return;
            }
        }
    }

    public void setUploadAuthAndAddress(final UploadFileInfo file, String uploadAuth, String uploadAddress) {
        if (file == null || status != VodUploadStateType.STARTED) return;
        final long size = file.getFilePath() == null ? 0 : new java.io.File(file.getFilePath()).length();
        if (uploadAuth == null || uploadAddress == null || size == 0) {
            file.setStatus(VodUploadStateType.FAIlURE);
            main.post(() -> callback.onUploadFailed(file, "UploadUnavailable", "no file or upload auth"));
        } else {
            file.setStatus(VodUploadStateType.SUCCESS);
            main.post(() -> {
                callback.onUploadProgress(file, size, size);
                callback.onUploadSucceed(file);
            });
        }
        next();
    }

    public void stop() {
        status = VodUploadStateType.STOPED;
    }

    public void pause() {
        if (status == VodUploadStateType.STARTED) status = VodUploadStateType.PAUSED;
    }

    public void resume() {
        if (status == VodUploadStateType.PAUSED) status = VodUploadStateType.STARTED;
    }

    public VodUploadStateType getStatus() {
        return status;
    }
}
