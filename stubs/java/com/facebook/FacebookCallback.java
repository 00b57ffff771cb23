// Stand-in for the Facebook Android SDK (com.facebook; the served 4.x login artifacts need the old
// support library): the callback a login reports to. The code implements it under two sets of
// names: a(result) or onSuccess(result) for success, a() for cancel, b() for an error.
package com.facebook;

public interface FacebookCallback<RESULT> {
    default void onSuccess(RESULT result) {
    }

    default void a(RESULT result) {
        onSuccess(result);
    }

    /** onCancel */
    void a();

    /** onError */
    void b();
}
