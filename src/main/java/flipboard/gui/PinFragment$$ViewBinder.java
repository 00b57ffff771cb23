/*
 * Binds PinFragment's PIN input field and wires the PIN button so a click calls verify. It returns
 * an unbinder that clears the input field. PinFragment.onCreateView starts this through
 * ButterKnife.bind.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class PinFragment$$ViewBinder<T extends PinFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        PinFragment$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
        target.input = finder.castView((View) finder.findRequiredView(source, R.id.pin_input, "field \'input\'"), R.id.pin_input, "field \'input\'");
        // Kept on the unbinder, because the fragment has no field for the button.
        unbinder.verifyButton = (View) finder.findRequiredView(source, R.id.pin_button, "method \'verify\'");
        // The debouncing listener drops a click that arrives right after another, so a quick
        // double tap calls verify once.
        unbinder.verifyButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.verify(view);
            }
        });
        return unbinder;
    }

    public PinFragment$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new PinFragment$$ViewBinder.InnerUnbinder(target);
    }

    public static class InnerUnbinder<T extends PinFragment> implements Unbinder {
        public T target;
        public View verifyButton;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Calling unbind twice throws, since target is null after the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.input = null;
            target = null;
        }
    }
}
