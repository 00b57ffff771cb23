// Stand-in for the Tencent QQ open SDK (not on Maven Central): callbacks of login and share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}
