// Stand-in for the Huawei HMF tasks library (not on Maven Central): success callback of a Task.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
