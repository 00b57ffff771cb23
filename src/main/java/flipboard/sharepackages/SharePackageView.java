/*
 * An abstract frame layout that renders a share card for an item and reports, through
 * readySubject, when it can be drawn. Subclasses must call super.bind and emit themselves on
 * readySubject once their content is laid out.
 */
package flipboard.sharepackages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.CallSuper;

import flipboard.gui.FixedAspectRatioFrameLayout;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import rx.Observable;
import rx.subjects.ReplaySubject;

/**
 * Base class for rendering a share package.
 */
public abstract class SharePackageView extends FixedAspectRatioFrameLayout {
    /**
     * A ReplaySubject, so a subscriber that arrives after the ready emission still receives it.
     */
    public ReplaySubject<SharePackageView> readySubject = ReplaySubject.create();

    public SharePackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @CallSuper
    public void bind(Section section, FeedItem item, boolean lazyLoadImages) {
        // Flipmag items with a non-landscape image get a square card (1.0); all others get 1.66,
        // wider than tall.
        setAspectRatio(item.hasImage() && item.isFlipmagItem() && !item.getImage().isLandscape() ? 1.0f : 1.66f);
    }

    public Observable<SharePackageView> getReadyEvents() {
        return readySubject.asObservable();
    }
}
