/*
 * Connects RelatedTopicsPickerFragment's view fields and click handlers to views found in a given
 * source and returns an unbinder that undoes the wiring. bind looks up each required id and casts
 * it into the target's field. It wires the exit-search and done buttons to the fragment's
 * callbacks through debouncing listeners and reads the bottom bar height dimension. The unbinder
 * keeps the two clickable views so that unbind can detach their listeners, then clears the
 * target's fields and its own references. A second unbind throws.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.IconButton;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.firstrun.RelatedTopicsPickerCloud;

public class RelatedTopicsPickerFragment$$ViewBinder<T extends RelatedTopicsPickerFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Created before any lookup so the clickable views can be stored on it as they are found.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView fails with the given description when the id is absent, and castView
        // names the field if the view has the wrong type.
        target.cloud = (RelatedTopicsPickerCloud) finder.castView((View) finder.findRequiredView(source, R.id.picker_topic_cloud, "field 'cloud'"), R.id.picker_topic_cloud, "field 'cloud'");
        target.searchBar = (TopicSearchBar) finder.castView((View) finder.findRequiredView(source, R.id.picker_search_bar, "field 'searchBar'"), R.id.picker_search_bar, "field 'searchBar'");
        View view;
        // The description names both the field and the method, because this one view serves both.
        view = (View) finder.findRequiredView(source, R.id.picker_exit_search_button, "field 'exitSearchButton' and method 'onClickExitSearch'");
        target.exitSearchButton = (ImageView) finder.castView(view, R.id.picker_exit_search_button, "field 'exitSearchButton'");
        unbinder.exitSearchView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so one quick double tap does not
        // run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Passes the clicked view on; the fragment uses its context to hide the keyboard.
                target.onClickExitSearch(clicked);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.picker_bottom_bar_done_button, "field 'bottomDoneButton' and method 'onClickDone'");
        target.bottomDoneButton = (IconButton) finder.castView(view, R.id.picker_bottom_bar_done_button, "field 'bottomDoneButton'");
        unbinder.doneButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickDone();
            }
        });
        // Pixel distance the fragment slides the done button down while search is active.
        target.bottomBarHeight = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height);
        return unbinder;
    }

    /**
     * Separate factory for the unbinder that bind fills and returns; a subclass can override it.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    public static class InnerUnbinder<T extends RelatedTopicsPickerFragment> implements Unbinder {
        public T target;

        public View exitSearchView;

        public View doneButtonView;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        @CallSuper
        public void unbind() {
            // target is set to null at the end of unbind, so this check makes a second call fail
            // at once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.cloud = null;
            target.searchBar = null;
            target.exitSearchButton = null;
            target.bottomDoneButton = null;

            // Listeners are removed before the references are dropped, so the views no longer call
            // into the fragment.
            exitSearchView.setOnClickListener(null);
            exitSearchView = null;
            doneButtonView.setOnClickListener(null);
            doneButtonView = null;

            target = null;
        }
    }
}
