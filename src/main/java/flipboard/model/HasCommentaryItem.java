/*
 * Base class for models that carry commentary and tell observers when it changes. Subclasses
 * implement setActivity and the two-argument setCommentary. FeedSection's versions update the
 * commentary field and then call notifyCommentaryChanged. Observers are held through weak
 * references in a lazily created synchronized list, so registering with an item does not keep an
 * observer reachable.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class HasCommentaryItem extends JsonSerializable {
    /**
     * Transient, so this commentary state exists only at runtime and Gson skips it.
     */
    public transient long activityExpires;
    public transient CommentaryResult.Item commentary;

    public HasCommentaryItem() {
    }

    public interface CommentaryChangedObserver {
        public void onCommentaryChanged(HasCommentaryItem item, int itemsAdded);
    }

    public transient volatile List<WeakReference<CommentaryChangedObserver>> commentaryChangedObservers;

    public abstract void setActivity(CommentaryResult.Item commentary, long expires);
    /**
     * The one-argument form always replaces the commentary, passing reset as true.
     */
    public void setCommentary(CommentaryResult.Item commentary) {
        setCommentary(commentary, true);
    }
    public abstract void setCommentary(CommentaryResult.Item commentary, boolean reset);

    public void ensureCommentary() {
        // Creates an empty commentary through make(), so callers can merge into it without a null
        // check.
        if (this.commentary == null) {
            this.commentary = flipboard.model.CommentaryResult.Item.make();
        }
    }

    /**
     * Double-checked creation: the volatile field and the lock on this make sure only one list is
     * created when two threads add the first observer at once.
     */
    public void addObserver(CommentaryChangedObserver observer) {
        if (commentaryChangedObservers == null) {
            synchronized (this) {
                if (commentaryChangedObservers == null) {
                    commentaryChangedObservers = Collections.synchronizedList(new ArrayList<WeakReference<CommentaryChangedObserver>>(5));

                }
            }
        }
        // Stored weakly, so an otherwise unreachable observer can be collected without a call to
        // removeObserver.
        commentaryChangedObservers.add(new WeakReference<>(observer));
    }

    public void removeObserver(CommentaryChangedObserver observer) {
        if (commentaryChangedObservers != null) {
            // Iterating a synchronized list requires holding its lock by hand; this pass also
            // drops references whose observer has been collected.
            synchronized (commentaryChangedObservers) {
                for (Iterator<WeakReference<CommentaryChangedObserver>> iterator = commentaryChangedObservers.iterator(); iterator.hasNext(); ) {
                    CommentaryChangedObserver observerRef = iterator.next().get();
                    if (observerRef == null || observerRef == observer) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void notifyCommentaryChanged(int itemsAdded) {
        if (commentaryChangedObservers != null) {
            // Iterates a snapshot, so observers may add or remove themselves during the callback;
            // cleared references are removed from the live list as they are found.
            for (WeakReference<CommentaryChangedObserver> observerRef : new ArrayList<>(commentaryChangedObservers)) {
                CommentaryChangedObserver observer = observerRef.get();
                if (observer != null) {
                    observer.onCommentaryChanged(this, itemsAdded);
                } else {
                    commentaryChangedObservers.remove(observerRef);
                }
            }
        }
    }

}
