// Stand-in for JsBridge (com.github.lzyzsd, not on Maven Central): a WebView whose page can call
// Java handlers by name and get their answers, through window.WebViewJavascriptBridge
// (callHandler(name, data, callback), registerHandler(name, handler)), and whose Java side can call
// the page's handlers (callHandler). The real library passes messages through an iframe url
// scheme; this one passes them through a JavaScript interface.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Page calls arrive on __jsbridge.call and run on the main thread against messageHandlers or
 * defaultHandler; Java calls leave through _handle, and their answers come back through respond,
 * matched by id in responseCallbacks.
 */
public class BridgeWebView extends WebView {
    private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uid=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(n,d,cb){var id='';if(cb){id='cb_'+(++uid);callbacks[id]=cb;}"
            + "__jsbridge.call(n||'',d==null?'':String(d),id);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "init:function(h){handlers['']=h;},"
            + "_callback:function(id,d){var cb=callbacks[id];if(cb){delete callbacks[id];cb(d);}},"
            + "_handle:function(n,d,id){var h=handlers[n]||handlers[''];if(h)h(d,function(r){__jsbridge.respond(id,r==null?'':String(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})()";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long uniqueId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsSide(), "__jsbridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) messageHandlers.put(handlerName, handler);
    }

    /** Calls the page's handler of that name; its answer goes to the callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "java_cb_" + (++uniqueId);
            responseCallbacks.put(id, callBack);
        }
        // The library holds calls made before its page script is in and sends them when the page
        // finishes; this one sends at once, so an early call is lost.
        loadUrl("javascript:WebViewJavascriptBridge._handle(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(id) + ")");
    }

    void injectBridge() {
        loadUrl(BRIDGE_JS);
    }

    private class JsSide {
        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = messageHandlers.get(handlerName);
                if (handler == null) handler = defaultHandler;
                if (handler == null) return;
                handler.handler(data, answer -> {
                    if (!callbackId.isEmpty()) {
                        loadUrl("javascript:WebViewJavascriptBridge._callback(" + JSONObject.quote(callbackId) + ","
                                + JSONObject.quote(answer == null ? "" : answer) + ")");
                    }
                });
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(() -> {
                CallBackFunction callback = responseCallbacks.remove(callbackId);
                if (callback != null) callback.onCallBack(data);
            });
        }
    }
}
