/*
 * Rx filter that answers true only when FlipboardManager says the current user should update and
 * the incoming value, cast to String, is non-empty.
 */
package flipboard.service;

import android.text.TextUtils;

import rx.functions.Func1;

class ShouldUpdateFilter implements Func1 {

    final UpdateManager manager;

    ShouldUpdateFilter(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public Object call(Object object) {
        return Boolean.valueOf(FlipboardManager.instance.shouldUpdate(FlipboardManager.getUid()) && !TextUtils.isEmpty((String) object));
    }
}
