/*
 * Connects SocialCardLikeView to its inflated layout. bind looks up the like toggle, face pile and
 * empty message by id, sends the toggle's clicks to changeLikeStatus and fills two prompt strings
 * from resources. The returned unbinder nulls those view fields and removes the click listener; a
 * second unbind throws IllegalStateException.
 */
package flipboard.gui.comments;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLChameleonToggleButton;
import flipboard.gui.FLTextView;

/**
 * View binder for {@link SocialCardLikeView}.
 */
public class SocialCardLikeView$$ViewBinder<T extends SocialCardLikeView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // findRequiredView fails with this description when the id is missing, so each id must
        // exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.facepile_like_toggle, "field 'likeToggle' and method 'changeLikeStatus'");
        target.likeToggle = finder.castView(view, R.id.facepile_like_toggle, "field 'likeToggle'");
        // Kept so unbind can remove the click listener from the toggle.
        unbinder.rootView=view;
        // The debouncing listener drops a click that follows another too closely before calling
        // changeLikeStatus.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                target.changeLikeStatus();
            }
        });

        view = finder.findRequiredView(source, R.id.facepile_display, "field 'facePileDisplay'");
        target.facePileDisplay = finder.castView(view, R.id.facepile_display, "field 'facePileDisplay'");

        view = finder.findRequiredView(source, R.id.facepile_empty_message, "field 'emptyMessage'");
        target.emptyMessage = finder.castView(view, R.id.facepile_empty_message, "field 'emptyMessage'");

        // Read from the resources of the source's context; unbind leaves these strings in place.
        Resources resources=finder.getContext(source).getResources();
        target.sendToFriendFormat=resources.getString(R.string.like_button_prompt_initial_send_to_friend_format);
        target.likeButtonPrompt=resources.getString(R.string.like_button_prompt_initial);

        return unbinder;
    }
    public InnerUnbinder<T> createUnbinder(T target)
    {
        return new InnerUnbinder<>(target);
    }
    public static class InnerUnbinder<T extends SocialCardLikeView> implements Unbinder
    {
        public T target;
        public View rootView;
        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target acts as the bound flag: it is nulled at the end, so a second call throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.likeToggle = null;
            target.facePileDisplay = null;
            target.emptyMessage = null;
            rootView.setOnClickListener(null);
            rootView = null;
            target = null;
        }
    }
}
