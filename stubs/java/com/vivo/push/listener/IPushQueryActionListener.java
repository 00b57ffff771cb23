// Stand-in for the vivo push SDK (not on Maven Central): answer to a PushClient query.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String result);

    void onFail(Integer errorCode);
}
