// Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload, not on Maven
// Central). It keeps the queue of files and the client's state and tells the callback that each
// file starts (so the app can fetch its upload auth). Once the auth and address are given, it sends
// the file's bytes to the address (the server stand-in names itself: the Aliyun video cloud cannot be
// reached) and reports the whole size as progress, then success, or the failure.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.common.VodUploadStateType;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    public void setUploadAuthAndAddress(final UploadFileInfo file, final String uploadAuth, final String uploadAddress) {
        if (file == null || status != VodUploadStateType.STARTED) return;
        new Thread(() -> {
            final String error = upload(file.getFilePath(), uploadAuth, uploadAddress);
            main.post(() -> {
                if (error == null) {
                    long size = new File(file.getFilePath()).length();
                    file.setStatus(VodUploadStateType.SUCCESS);
                    callback.onUploadProgress(file, size, size);
                    callback.onUploadSucceed(file);
                } else {
                    file.setStatus(VodUploadStateType.FAIlURE);
                    callback.onUploadFailed(file, "UploadFailed", error);
                }
                next();
            });
        }).start();
    }

    /** Sends the file to the upload address with the auth: null once the address has taken it, else why not. */
    private static String upload(String path, String auth, String address) {
        if (path == null || auth == null || address == null) return "no file or upload auth";
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", auth);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
            try (InputStream in = c.getInputStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return answer.contains("\"success\":true") ? null : answer;
            }
        } catch (IOException e) {
            return e.toString();
        }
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
