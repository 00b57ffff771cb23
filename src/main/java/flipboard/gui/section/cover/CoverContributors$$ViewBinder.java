/*
 * Wires the invite button of a CoverContributors view. bind looks up the required view by id,
 * stores it in the unbinder and routes its debounced clicks to the target's inviteContributors.
 * The returned unbinder only clears its target reference and throws on a second unbind.
 */
package flipboard.gui.section.cover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class CoverContributors$$ViewBinder<T extends CoverContributors> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails at bind time if the layout lacks this id, and the string names
        // the method in that error.
        view = finder.findRequiredView(source, R.id.section_cover_invite_contributors, "method 'inviteContributors'");
        unbinder.inviteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.inviteContributors();
            }
        });
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends CoverContributors> implements Unbinder {
        public T target;

        public View inviteButton;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target = null;
        }
    }
}
