/*
 * Finds the service logo view in an Interstitial through ButterKnife and stores it in serviceLogo;
 * it fails if the id is missing or the view cannot be cast. The returned unbinder clears that one
 * field and its own target.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class Interstitial$$ViewBinder<T extends Interstitial> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.serviceLogo = finder.castView(finder.findRequiredView(source, R.id.interstitial_logo, "field 'serviceLogo'"), R.id.interstitial_logo, "field 'serviceLogo'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    public static class InnerUnbinder<T extends Interstitial> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A null target means unbind has already run, so a second call throws.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.target.serviceLogo = null;
            this.target = null;
        }
    }
}
