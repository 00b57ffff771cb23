// Stand-in for JsBridge (com.github.lzyzsd, not on Maven Central): sends the answer to a call back
// to its caller.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
