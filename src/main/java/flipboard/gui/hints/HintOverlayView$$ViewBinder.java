package flipboard.gui.hints;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.service.HintManager;

/**
 * Binds HintOverlayView's dot, bottom bar and bar text view by id, and wires the bar's close
 * button. Closing while the overlay shows hint type 0, the flip hint, first tells HintManager to
 * dismiss "hint_item_flips"; every type then hides the overlay. The unbinder nulls the three bound
 * fields and throws on a second call.
 */
public class HintOverlayView$$ViewBinder<T extends HintOverlayView> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);

        target.dotView = finder.findRequiredView(source, R.id.hint_overlay_dot, "field 'dotView'");
        target.bottomBar = finder.findRequiredView(source, R.id.hint_overlay_bottom_bar, "field 'bottomBar'");
        target.bottomBarTextView = (TextView) finder.castView(finder.findRequiredView(source, R.id.hint_overlay_bottom_bar_text, "field 'bottomBarTextView'"), R.id.hint_overlay_bottom_bar_text, "field 'bottomBarTextView'");

        // The close view is held only by the unbinder; the target has no field for it.
        unbinder.closeView = finder.findRequiredView(source, R.id.hint_overlay_bottom_bar_close, "method 'onClickClose'");
        unbinder.closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public final void doClick(View view) {
                // Only type 0 has a dismissal key; any other type, including -1, skips straight to
                // hide.
                switch(target.hintType) {
                    case 0:
                        HintManager.getInstance().dismissHint("hint_item_flips");
                        break;
                }
                // hide resets the hint animation and bottom bar and sets the overlay to GONE.
                target.hide();
            }
        });

        return unbinder;
    }

    protected static class InnerUnbinder<T extends HintOverlayView> implements Unbinder {
        View closeView;
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Guards against a second unbind once target has been cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.dotView = null;
            target.bottomBar = null;
            target.bottomBarTextView = null;
            target = null;
        }
    }
}
