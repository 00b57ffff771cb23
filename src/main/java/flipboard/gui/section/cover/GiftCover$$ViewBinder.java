/*
 * Binds a GiftCover's child views and two dimensions. bind looks up each view by id in the
 * inflated layout, casts it to the field's type and assigns it straight to the target's field,
 * then reads the topic margin and the maximum bottom margin from resources. Every lookup is
 * required, so a layout missing any of these ids fails at bind time rather than leaving a field
 * null. The returned unbinder holds only the target and clears it once; a second unbind throws.
 */
package flipboard.gui.section.cover;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;

public class GiftCover$$ViewBinder<T extends GiftCover> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView and castView both take the field name, so a missing id or a view of the
        // wrong type is reported against that field.
        view = finder.findRequiredView(source, R.id.gift_cover_image, "field 'coverImageView'");
        target.coverImageView = finder.<FLMediaView>castView(view, R.id.gift_cover_image, "field 'coverImageView'");
        view = finder.findRequiredView(source, R.id.gift_cover_logo, "field 'logoView'");
        target.logoView = finder.<ImageView>castView(view, R.id.gift_cover_logo, "field 'logoView'");
        view = finder.findRequiredView(source, R.id.gift_topic_1, "field 'giftTopicView1'");
        target.giftTopicView1 = finder.<FLTextView>castView(view, R.id.gift_topic_1, "field 'giftTopicView1'");
        view = finder.findRequiredView(source, R.id.gift_topic_2, "field 'giftTopicView2'");
        target.giftTopicView2 = finder.<FLTextView>castView(view, R.id.gift_topic_2, "field 'giftTopicView2'");
        view = finder.findRequiredView(source, R.id.gift_topic_3, "field 'giftTopicView3'");
        target.giftTopicView3 = finder.<FLTextView>castView(view, R.id.gift_topic_3, "field 'giftTopicView3'");
        view = finder.findRequiredView(source, R.id.gift_ribbon, "field 'ribbon'");
        target.ribbon = finder.<ImageView>castView(view, R.id.gift_ribbon, "field 'ribbon'");
        view = finder.findRequiredView(source, R.id.gift_title, "field 'titleTextView'");
        target.titleTextView = finder.<FLTextView>castView(view, R.id.gift_title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.gift_description, "field 'descriptionTextView'");
        target.descriptionTextView = finder.<FLTextView>castView(view, R.id.gift_description, "field 'descriptionTextView'");
        // The attribution container is kept as a plain View, so it needs no cast.
        view = finder.findRequiredView(source, R.id.gift_sender_attribution, "field 'senderAttributionView'");
        target.senderAttributionView = view;
        view = finder.findRequiredView(source, R.id.gift_sender_name, "field 'senderName'");
        target.senderName = finder.<FLTextView>castView(view, R.id.gift_sender_name, "field 'senderName'");
        view = finder.findRequiredView(source, R.id.gift_sender_avatar, "field 'senderAvatar'");
        target.senderAvatar = finder.<ImageView>castView(view, R.id.gift_sender_avatar, "field 'senderAvatar'");
        view = finder.findRequiredView(source, R.id.gift_tos, "field 'tos'");
        target.tos = finder.<FLTextView>castView(view, R.id.gift_tos, "field 'tos'");
        // Dimensions are read once at bind time; topicMargin later spaces the topic chips and
        // decides whether they wrap to a second row in GiftCover.onLayout.
        Resources res = finder.getContext(source).getResources();
        target.topicMargin = res.getDimensionPixelSize(R.dimen.home_feed_cover_side_padding);
        target.maxBottomMargin = res.getDimensionPixelSize(R.dimen.item_space);
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends GiftCover> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Only the target reference is cleared, and the bound fields on the target keep their
            // views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target = null;
        }
    }
}
