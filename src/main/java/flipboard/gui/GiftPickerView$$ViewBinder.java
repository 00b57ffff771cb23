/*
 * Wires a GiftPickerView's ribbon, title, description, grid and bottom bar to its fields, and
 * makes a tap on the bottom bar call sendGift. It also reads the bar height dimension into
 * bottomBarHeight. The bar is the only view given a listener here, so the unbinder also keeps that
 * view to detach it later.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class GiftPickerView$$ViewBinder<T extends GiftPickerView> implements ViewBinder<T> {

    public static class InnerUnbinder<T extends GiftPickerView> implements Unbinder {
        public View bottomBarView;
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.ribbonView = null;
            target.titleTextView = null;
            target.descriptionTextView = null;
            target.gridView = null;
            target.bottomBar = null;
            // The listener is cleared before the reference is dropped, so the bar stops calling
            // into the released target.
            bottomBarView.setOnClickListener(null);
            bottomBarView = null;
            target = null;
        }
    }

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.ribbonView = (View) finder.findRequiredView(source, R.id.gift_ribbon, "field 'ribbonView'");
        // Ribbon, title and description are stored as plain View, so no cast is needed for them.
        target.titleTextView = (View) finder.findRequiredView(source, R.id.gift_title, "field 'titleTextView'");
        target.descriptionTextView = (View) finder.findRequiredView(source, R.id.gift_description, "field 'descriptionTextView'");
        target.gridView = (FLDynamicGridView) finder.castView((View) finder.findRequiredView(source, R.id.gift_grid, "field 'gridView'"), R.id.gift_grid, "field 'gridView'");
        View view = (View) finder.findRequiredView(source, R.id.gift_bottom_bar, "field 'bottomBar' and method 'sendGift'");
        target.bottomBar = view;
        unbinder.bottomBarView = view;
        // DebouncingOnClickListener drops taps that arrive too close together, so a double tap
        // does not start sendGift twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendGift();
            }
        });
        // The size is read in pixels here, so GiftPickerView.init can use it right after binding
        // to push the bar out of view.
        target.bottomBarHeight = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height);
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }
}
