// Stand-in for JsBridge (com.github.lzyzsd, not on Maven Central): sends the answer to a call back
// to its caller. `a` is the minified name (onCallBack) the callers use.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void a(String data);
}
