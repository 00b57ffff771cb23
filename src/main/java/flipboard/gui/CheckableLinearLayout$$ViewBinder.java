/*
 * Binds the view with id checkbox to the target's checkable field and returns an unbinder that
 * clears that field again. bind must run before unbind, and unbind works once per bind.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class CheckableLinearLayout$$ViewBinder<T extends CheckableLinearLayout> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.checkbox, "field 'checkable'");
        target.checkable = finder.castView(view, R.id.checkbox, "field 'checkable'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    /**
     * Holds the target; unbind() clears the bound views and the listeners set in bind.
     */
    protected static class InnerUnbinder<T extends CheckableLinearLayout> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A repeated call finds target already null and throws, so each unbinder clears its
            // bindings at most once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.checkable = null;
            target = null;
        }
    }
}
