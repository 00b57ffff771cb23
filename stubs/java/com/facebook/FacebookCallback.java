// Stand-in for the Facebook Android SDK (com.facebook; the served 4.x login artifacts need the old
// support library): the callback a login reports to.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError();
}
