// Stand-in for JsBridge (com.github.lzyzsd, not on Maven Central): answers one named call from the
// page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
