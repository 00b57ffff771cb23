package flipboard.service;

import android.text.TextUtils;

import rx.functions.Func1;

class ShouldUpdateFilter implements Func1 {

    final UpdateManager this$0;

    ShouldUpdateFilter(UpdateManager updateManager) {
        this.this$0 = updateManager;
    }

    @Override
    public Object call(Object object) {
        return Boolean.valueOf(FlipboardManager.instance.shouldUpdate(FlipboardManager.getUid()) && !TextUtils.isEmpty((String) object));
    }
}
