/*
 * Wraps the WeChat open SDK for sharing and login. One static IWXAPI is created on first use by
 * getWeChatApi and backs every outgoing call. Views are rendered to bitmaps and sent as image
 * messages. Link shares build a webpage message, attach an 80×80 thumbnail fetched off the main
 * thread, then send it. Authorization requests carry a state string that WeChatEntryActivity later
 * matches to decide where the returned code goes. Each send path ends in IWXAPI.sendReq.
 */
package flipboard.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.service.WeChatServiceManager;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.BitmapUtils;
import flipboard.util.ExtensionKt;
import flipboard.util.Load;
import flipboard.util.Log;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChinaWeChatManager extends WeChatServiceManager {

    /**
     * Shared by all instances and by WeChatEntryActivity; null until getWeChatApi first runs.
     */
    public static IWXAPI wxApi;

    public ChinaWeChatManager(Context context) {
        super(context);
    }

    @Nullable
    public static IWXAPI getWeChatApi(Context context) {
        // Created and registered only on the first call; later calls return the same object
        // whatever context they pass.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    /**
     * 微信是否可用
     */
    @Override
    public boolean isAvailable() {
        IWXAPI wxApi = getWeChatApi(getContext());
        // False when the API object is missing or the WeChat app is not installed.
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    @Override
    public void shareViewToSession(View view) {
        // The rendered bitmap goes through sendBitmap, which scales it down and recycles the
        // original when it exceeds the size limit.
        Bitmap shareBitmapLong = BitmapUtils.Companion.createBitmapFromView(view);
        shareBitmapToSession(shareBitmapLong);
    }

    @Override
    public void shareViewToTimeline(View view) {
        Bitmap shareBitmapLong = BitmapUtils.Companion.createBitmapFromView(view);
        shareBitmapToTimeline(shareBitmapLong);
    }

    @Override
    public void authorize() {
        SendAuth.Req req = new SendAuth.Req();
        // The state value comes back in SendAuth.Resp; WeChatEntryActivity treats this one as a
        // login and pushes the returned code into tokenRequests.
        req.scope = "snsapi_userinfo";
        req.state = "flipboard_login_wechat_state";
        sendRequest(req);
    }

    @Override
    public void sendRequest(Bundle bundle, String s, int i) {
        // Link, title and excerpt come from the bundle; s is an image URL used for the thumbnail,
        // and i is a scene flag passed on to sendMediaMessage.
        final WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = bundle.getString("flipboard.extra.reference.link");
        final WXMediaMessage message = new WXMediaMessage(webpageObject);

        String title = bundle.getString("flipboard.extra.reference.title");
        if (title == null) {
            // A missing title falls back to the app title string.
            title = FlipboardApplication.instance.getResources().getString(R.string.flipboard_app_title);
        }
        // Titles longer than 64 characters keep their first 63, so a 70-character title is sent as
        // 63 characters while one of exactly 64 passes unchanged; the description below follows
        // the same rule.
        message.title = title.length() > 64 ? title.substring(0, 63) : title;

        String excerpt = bundle.getString("flipboard.extra.reference.excerpt");
        if (excerpt == null) {
            excerpt = "";
        }
        message.description = excerpt.length() > 64 ? excerpt.substring(0, 63) : excerpt;

        if (s != null) {
            // The image is loaded at 80×80 and attached in map; doOnTerminate fires on both
            // completion and error, so the message is sent even when the image fails, just without
            // a thumbnail.
            Load.with(getContext()).load(s).asBitmap(80, 80).map(new Func1<Bitmap, Bitmap>() {
                @Override
                public Bitmap call(Bitmap e) {
                    message.setThumbImage(e);
                    return e;
                }
            }).doOnTerminate(new Action0() {
                @Override
                public void call() {
                    sendMediaMessage(message, i);
                }
            }).subscribe(new ObserverAdapter<Bitmap>() {
                @Override
                public void onError(Throwable e) {
                    Log.main.error(e);
                }
            });
        } else {
            // With no URL, the bundled logo is decoded and resized to 80×80 on the io scheduler,
            // then attached and sent on the main thread; if this chain errors the message is not
            // sent and only the stack trace is printed.
            Observable.just(R.drawable.cover_logo_large).map(new Func1<Integer, Bitmap>() {
                @Override
                public Bitmap call(Integer drawableId) {
                    Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
                    b = ExtensionKt.resize(b, 80, 80);
                    return b;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap thumb) {
                            message.setThumbImage(thumb);
                            sendMediaMessage(message, i);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Builds and sends the same webpage message as sendRequest(Bundle, String, int), with
     * identical fallback, truncation and thumbnail handling.
     */
    @Override
    public void sendResponse(Bundle bundle, String s, int i) {
        final WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = bundle.getString("flipboard.extra.reference.link");
        final WXMediaMessage message = new WXMediaMessage(webpageObject);

        String title = bundle.getString("flipboard.extra.reference.title");
        if (title == null) {
            title = FlipboardApplication.instance.getResources().getString(R.string.flipboard_app_title);
        }
        message.title = title.length() > 64 ? title.substring(0, 63) : title;

        String excerpt = bundle.getString("flipboard.extra.reference.excerpt");
        if (excerpt == null) {
            excerpt = "";
        }
        message.description = excerpt.length() > 64 ? excerpt.substring(0, 63) : excerpt;

        if (s != null) {
            Load.with(getContext()).load(s).asBitmap(80, 80).map(new Func1<Bitmap, Bitmap>() {
                @Override
                public Bitmap call(Bitmap e) {
                    message.setThumbImage(e);
                    return e;
                }
            }).doOnTerminate(new Action0() {
                @Override
                public void call() {
                    sendMediaMessage(message, i);
                }
            }).subscribe(new ObserverAdapter<Bitmap>() {
                @Override
                public void onError(Throwable e) {
                    Log.main.error(e);
                }
            });
        } else {
            Observable.just(R.drawable.cover_logo_large).map(new Func1<Integer, Bitmap>() {
                @Override
                public Bitmap call(Integer drawableId) {
                    Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
                    b = ExtensionKt.resize(b, 80, 80);
                    return b;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap thumb) {
                            message.setThumbImage(thumb);
                            sendMediaMessage(message, i);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "flipboard_account_bind_wechat_state";
        sendRequest(req);
    }

    /**
     * 分享位图到微信 聊天列表
     */
    @Override
    public void shareBitmapToSession(Bitmap bitmap) {
        sendBitmap(bitmap, 0);
    }

    /**
     * 分享位图到微信 朋友圈
     */
    @Override
    public void shareBitmapToTimeline(Bitmap bitmap) {
        sendBitmap(bitmap, 1);
    }

    /**
     * Keeps the bitmap within 2 MiB (2,097,152 bytes). Width and height are each divided by the
     * square root of the size ratio, so the area, and with it the byte count, shrinks by that
     * ratio. Example: a 2000×2000 ARGB_8888 bitmap of 16,000,000 bytes gives a ratio of about 7.63
     * and a scale of about 2.76, producing 724×724 at 2,096,704 bytes.
     */
    public final Bitmap compressThumbnail(Bitmap bitmap) {
        int streamLimit = 2 * 1024 * 1024;
        if (bitmap.getByteCount() <= streamLimit) {
            return bitmap;
        }

        double scale = bitmap.getByteCount() * 1.0 / streamLimit;
        scale = Math.sqrt(scale);
        Bitmap compressedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale), true);
        // The input is recycled once scaled, so callers must not draw it afterwards; a bitmap
        // already within the limit is returned as the same object.
        bitmap.recycle();
        return compressedBitmap;
    }

    /**
     * Authorization and media sends all pass through here; a null API raises IllegalStateException
     * instead of being skipped.
     */
    public final void sendRequest(BaseReq message) {
        IWXAPI wxApi = getWeChatApi(getContext());
        if (wxApi == null) {
            throw new IllegalStateException("WeChat API is not ready");
        }
        wxApi.sendReq(message);
    }

    public final void sendBitmap(Bitmap bitmap, int scene) {
        Bitmap compressed = compressThumbnail(bitmap);
        // Image message carrying the possibly scaled bitmap; scene is the raw value from
        // shareBitmapToSession (0) or shareBitmapToTimeline (1), with no flag mapping.
        WXImageObject media = new WXImageObject(compressed);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = media;

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = "" + bitmap.getRowBytes();
        request.message = message;
        request.scene = scene;

        getWeChatApi(getContext()).sendReq(request);
    }

    public final void sendMediaMessage(WXMediaMessage mediaMessage, int scene) {
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The transaction tag is "url" plus the current milliseconds, which distinguishes
        // successive sends.
        request.transaction = "url" + System.currentTimeMillis();
        request.message = mediaMessage;

        // Only flagSession maps to a chat-session share; any other flag value goes to the
        // timeline.
        if (scene == WeChatServiceManager.flagSession) {
            request.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            request.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        sendRequest(request);
    }
}
