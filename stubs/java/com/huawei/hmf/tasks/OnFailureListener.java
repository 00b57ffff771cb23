// Stand-in for the Huawei HMF tasks library (not on Maven Central): failure callback of a Task.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
