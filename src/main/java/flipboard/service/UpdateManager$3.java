package flipboard.service;

import rx.functions.Action1;

class UpdateManager$3 implements Action1 {

    final UpdateManager this$0;

    UpdateManager$3(UpdateManager updateManager) {
        this.this$0 = updateManager;
    }

    @Override
    public void call(Object object) {
        ((Throwable) object).printStackTrace();
    }
}
