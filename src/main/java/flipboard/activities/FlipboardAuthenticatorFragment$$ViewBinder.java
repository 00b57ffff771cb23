/*
 * Wires the authenticator fragment's scan button to onClickScanQrCode through a debounced click
 * listener. It returns an unbinder that holds the button so unbind can remove the listener; unbind
 * works only once and a second call throws.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class FlipboardAuthenticatorFragment$$ViewBinder<T extends FlipboardAuthenticatorFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // Fails if the layout lacks this id; the description names the handler that needed it.
        View view = (View) finder.findRequiredView(source, R.id.flipboard_authenticator_scan_qr_code, "method 'onClickScanQrCode'");
        unbinder.scanQrCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickScanQrCode();
            }
        });
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends FlipboardAuthenticatorFragment> implements Unbinder {
        public View scanQrCodeView;
        public T target;
        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A null target means the bindings were already released.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            scanQrCodeView.setOnClickListener(null);
            scanQrCodeView = null;
            target = null;
        }
    }
}
