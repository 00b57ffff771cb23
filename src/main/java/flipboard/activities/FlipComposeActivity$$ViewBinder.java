/*
 * Binds the compose activity's layout views to its public fields and routes their clicks, focus
 * changes and text edits to its handler methods. bind looks up each view by resource id in source,
 * casts it and assigns it to the target, then attaches listeners. Views that carry listeners are
 * also recorded in an InnerUnbinder. The returned unbinder later nulls the target's fields and
 * detaches the click and focus listeners, so bind must run before any field is read and unbind may
 * run only once afterwards.
 */
package flipboard.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;

/**
 * Generic over T so any subclass of the activity can be bound with these same lookups.
 */
public class FlipComposeActivity$$ViewBinder<T extends FlipComposeActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // Created first so each view that gets a listener can be recorded on it as soon as that
        // view is bound.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails with the quoted description when the id is absent from source,
        // and castView reports the same description when the view is not of the field's type, so a
        // layout mismatch shows up at bind time rather than as a later null field.
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.flip_compose_post_button, "field 'postButton' and method 'onPostClick'");
        target.postButton = finder.castView(view, R.id.flip_compose_post_button, "field 'postButton'");
        // Kept so unbind can detach the click listener attached next.
        unbinder.postButtonView = view;
        // The debouncing listener drops a repeat click that arrives before the main thread returns
        // to its queue, so a quick double tap reaches onPostClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPostClick();
            }
        });
        target.avatar = finder.castView(finder.findRequiredView(source, R.id.account_avatar, "field 'avatar'"), R.id.account_avatar, "field 'avatar'");
        target.userName = finder.castView(finder.findRequiredView(source, R.id.user_name, "field 'userName'"), R.id.user_name, "field 'userName'");
        // One view backs a field and two handlers, which is why the description names all three.
        view = finder.findRequiredView(source, R.id.flip_button_edit_text, "field 'commentEditText', method 'onCommentFocusChange', and method 'onCommentTextChange'");
        target.commentEditText = finder.castView(view, R.id.flip_button_edit_text, "field 'commentEditText'");
        unbinder.commentEditTextView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {

                // The analytics tracker sees the focus change first, and then the activity swaps
                // its bottom bars.
                Tracker.onFocusChange(p0, p1);
                target.onCommentFocusChange(p0, p1);
            }
        });
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onCommentTextChange(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        target.userInfoLayout = finder.castView(finder.findRequiredView(source, R.id.flip_compose_vert_linear_layout, "field 'userInfoLayout'"), R.id.flip_compose_vert_linear_layout, "field 'userInfoLayout'");
        // No castView here because these fields are declared as plain View.
        target.avatarColorRect = finder.findRequiredView(source, R.id.avatar_rectangle_color, "field 'avatarColorRect'");
        target.imageFullScreen = finder.castView(finder.findRequiredView(source, R.id.flip_compose_image_fullscreen, "field 'imageFullScreen'"), R.id.flip_compose_image_fullscreen, "field 'imageFullScreen'");
        target.bottomOptionsLayout = finder.castView(finder.findRequiredView(source, R.id.flip_compose_lower_layout, "field 'bottomOptionsLayout'"), R.id.flip_compose_lower_layout, "field 'bottomOptionsLayout'");
        target.cameraIcon = finder.castView(finder.findRequiredView(source, R.id.camera_icon, "field 'cameraIcon'"), R.id.camera_icon, "field 'cameraIcon'");
        target.linkIcon = finder.castView(finder.findRequiredView(source, R.id.link_icon, "field 'linkIcon'"), R.id.link_icon, "field 'linkIcon'");
        target.minimizedBottomLayout = finder.castView(finder.findRequiredView(source, R.id.flip_compose_minimized_bottom, "field 'minimizedBottomLayout'"), R.id.flip_compose_minimized_bottom, "field 'minimizedBottomLayout'");
        target.minimizedPhoto = finder.castView(finder.findRequiredView(source, R.id.flip_compose_minimized_camera, "field 'minimizedPhoto'"), R.id.flip_compose_minimized_camera, "field 'minimizedPhoto'");
        target.minimizedLink = finder.castView(finder.findRequiredView(source, R.id.flip_compose_minimized_link, "field 'minimizedLink'"), R.id.flip_compose_minimized_link, "field 'minimizedLink'");
        target.triangle = finder.castView(finder.findRequiredView(source, R.id.triangle, "field 'triangle'"), R.id.triangle, "field 'triangle'");
        target.rootLayout = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
        // Bound only for its click handler, with no field, so the unbinder holds the only
        // reference needed to remove the listener later.
        view = finder.findRequiredView(source, R.id.relative_layout_small_camera, "method 'takePhoto'");
        unbinder.smallCameraView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.takePhoto(v);
                    }
                });
        // Two separate views trigger takePhoto, so each gets its own listener and unbinder slot.
        // The two showWebview views below follow the same pattern.
        view = finder.findRequiredView(source, R.id.linear_photo_layout, "method 'takePhoto'");
        unbinder.photoLayoutView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.takePhoto(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.relative_layout_small_link, "method 'showWebview'");
        unbinder.smallLinkView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.showWebview(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.linear_link_layout, "method 'showWebview'");
        unbinder.linkLayoutView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.showWebview(v);
                    }
                });
        return unbinder;
    }

    /**
     * Kept as a separate overridable method; bind obtains its unbinder only through here.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * Holds the target and every view that received a click or focus listener, so unbind can
     * detach what bind attached.
     */
    public static class InnerUnbinder<T extends FlipComposeActivity> implements Unbinder {

        public T target;

        public View postButtonView;
        public View commentEditTextView;
        public View smallCameraView;
        public View photoLayoutView;
        public View smallLinkView;
        public View linkLayoutView;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is nulled at the end of unbind, so a second call fails here instead of
            // touching views that were already cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.toolbar = null;
            target.postButton = null;
            target.avatar = null;
            target.userName = null;
            target.commentEditText = null;
            target.userInfoLayout = null;
            target.avatarColorRect = null;
            target.imageFullScreen = null;
            target.bottomOptionsLayout = null;
            target.cameraIcon = null;
            target.linkIcon = null;
            target.minimizedBottomLayout = null;
            target.minimizedPhoto = null;
            target.minimizedLink = null;
            target.triangle = null;
            target.rootLayout = null;

            // Each listener is removed before its reference is dropped, so the view no longer
            // calls into the activity.
            postButtonView.setOnClickListener(null);
            postButtonView = null;
            ((TextView) commentEditTextView).setOnFocusChangeListener(null);
            commentEditTextView = null;
            smallCameraView.setOnClickListener(null);
            smallCameraView = null;
            photoLayoutView.setOnClickListener(null);
            photoLayoutView = null;
            smallLinkView.setOnClickListener(null);
            smallLinkView = null;
            linkLayoutView.setOnClickListener(null);
            linkLayoutView = null;

            this.target = null;
        }
    }
}
