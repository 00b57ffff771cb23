// Stand-in for JsBridge (com.github.lzyzsd, not on Maven Central): answers one named call from the
// page. `a` is the minified name (handler) the callers implement.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void a(String data, CallBackFunction function);
}
