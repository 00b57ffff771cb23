/*
 * Queries and uses up a server-side pool of click tokens, each pool named by a count id, over HTTP
 * with OkHttp and RxJava. The host comes from the config setting at construction. Each request URL
 * is a template whose #{countId} placeholder is replaced, with the app version and a hashed device
 * id appended as query parameters. shouldCountDown sends a GET to the info endpoint and maps the
 * reply to whether clicks remain; obtainToken sends a POST to the obtain endpoint to use one. The
 * remaining public calls are alternate names that forward to these two.
 */
package flipboard.service;

import android.text.TextUtils;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSetting;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 倒数点击率处理
 */

public class CountDownController {
    /**
     * Created eagerly when the class loads, so FlipboardManager's config setting must be available
     * by the first access.
     */
    public static CountDownController instance = new CountDownController();

    public Log log = Log.createLog("CountDownController", FlipboardUtil.isCdnLogEnabled());

    public String infoUrl;
    public String obtainUrl;
    public String deviceId;

    public CountDownController() {
        // 获取配置信息
        ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
        infoUrl = "https://" + configSetting.CountDownAPIBaseUrl + "/api/token-pools/#{countId}/actions/info";
        obtainUrl = "https://" + configSetting.CountDownAPIBaseUrl + "/api/token-pools/#{countId}/actions/obtain";
        deviceId = JavaUtil.md5(FlipboardManager.instance.getUdid());
    }

    /**
     * 返回对应count ID目前是否还有剩余。
     */
    public Observable<Boolean> shouldCountDown(String countId) {
        // String.replace throws on a null replacement, so a null countId fails here, before any
        // Observable is built.
        final String url = appendParams(infoUrl.replace("#{countId}", normalizeCountId(countId)));

        // Nothing runs until something subscribes. subscribeOn moves all three map steps onto the
        // io scheduler, which the checkNotMainThread calls expect.
        return Observable.just(url)
                .map(new Func1<String, Response>() {
                    @Override
                    public Response call(String _url) {
                        AndroidUtil.checkNotMainThread("shouldCountDown:network");
                        Request request = new Request.Builder().url(_url).build();
                        // A failed call is printed and passed on as null, which the later steps
                        // turn into false rather than an error.
                        Response response = null;
                        try {
                            response = NetworkManager.instance.client.newCall(request).execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return response;
                    }
                })
                .map(new Func1<Response, InfoResult>() {
                    @Override
                    public InfoResult call(Response response) {
                        AndroidUtil.checkNotMainThread("shouldCountDown:io");
                        InfoResult result = null;
                        if (response != null) {
                            try {
                                String body = response.body().string();
                                if (!TextUtils.isEmpty(body)) {
                                    result = JsonSerializationWrapper.readFromString(body, InfoResult.class);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            response.body().close();
                        }
                        return result;
                    }
                })
                .map(new Func1<InfoResult, Boolean>() {
                    @Override
                    public Boolean call(InfoResult infoResult) {
                        log.info("shouldCountDown infoResult=" + infoResult + "requestUrl=" + url);
                        // False for a missing response, an empty or unparsable body, a non-zero
                        // status, or an amount of zero.
                        return infoResult != null && infoResult.isResultOK() && infoResult.hasRemaining();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 标志对应的id被点击一次，如果请求失败，不进行重试。
     */
    public Observable<Boolean> obtainToken(String countId) {
        final String url = appendParams(obtainUrl.replace("#{countId}", normalizeCountId(countId)));
        // Uses OkHttp's asynchronous enqueue, so the result is delivered on OkHttp's callback
        // thread rather than the io scheduler.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The POST carries an empty body with a JSON content type.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody).build();
                NetworkManager.instance.client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        AndroidUtil.checkNotMainThread("countDown:io");
                        if (response != null) {
                            String body = response.body().string();
                            if (!TextUtils.isEmpty(body)) {
                                ObtainResult result = JsonSerializationWrapper.readFromString(body, ObtainResult.class);
                                log.info("countDown=" + result + ";requestUrl=" + url);
                                if (result != null) {
                                    subscriber.onNext(result.isResultOK());
                                    subscriber.onCompleted();
                                    return;
                                }

                            }
                        }
                        // Reached for a null response, an empty body, or a body that parses to
                        // null. In those cases no value is emitted. A parsed result with a non-OK
                        // status is not an error; it is emitted as false.
                        subscriber.onError(new Exception("onResponse invalid result"));
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 同obtainToken，但是不抛异常。
     */
    public void obtainTokenSilently(String countId) {
        // The value is discarded and errors are only printed, so the caller never learns the
        // outcome.
        obtainToken(countId).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }


    public static CountDownController getInstance() {
        return instance;
    }

    // Names the callers use for the calls above.

    /** Whether clicks remain for the count id. */
    public Observable<Boolean> observeActive(String countId) {
        return shouldCountDown(countId);
    }

    public Observable<Boolean> checkCountDown(String countId) {
        return shouldCountDown(countId);
    }

    /** Counts one click for the count id; failures are only printed. */
    public void countDown(String countId) {
        obtainTokenSilently(countId);
    }

    public void restartCountDown(String countId) {
        obtainTokenSilently(countId);
    }

    public static class InfoResult extends JsonSerializable {
        /**
         * Defaults to -1, so a reply without a status field counts as not OK.
         */
        public int status = -1;//0为正常
        public int amount;// 剩余多少个点击

        public boolean isResultOK() {
            return status == 0;
        }

        public boolean hasRemaining() {
            // Any non-zero amount, including a negative one, counts as remaining.
            return amount != 0;
        }

        @Override
        public String toString() {
            return "InfoResult{" +
                    "status=" + status +
                    ", amount=" + amount +
                    '}';
        }
    }

    /**
     * Adds the token to the info fields; isResultOK is inherited unchanged.
     */
    public static class ObtainResult extends InfoResult {
        public String token;
    }

    public final String appendParams(String url) {
        // Joins with '?', which fits the templates here because they carry no query string of
        // their own.
        return url + "?v=" + FlipboardApplication.getVersionLabel() + "&who=" + deviceId;
    }

    public final String normalizeCountId(String countId) {
        return countId;
    }

}
