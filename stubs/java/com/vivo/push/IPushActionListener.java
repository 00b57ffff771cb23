// Stand-in for the vivo push SDK (not on Maven Central): result of a PushClient request, 0 = success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
