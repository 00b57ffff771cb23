/*
 * Merges freshly fetched commentary into items that are already loaded, and retries fetches that
 * fail. On success, each result item is matched by id through itemMap to a HasCommentaryItem. The
 * new commentary replaces the old one, except that old twitter comments missing from the new list
 * are carried over and counted. The outer observer then receives the same result object, already
 * altered in place. On failure a RetryTask re-requests commentary for the same items with this
 * very instance as callback, so retryCount accumulates across attempts.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.HasCommentaryItem;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CommentaryMergeObserver implements Flap.CommentaryObserver
{
    /**
     * Shared across retries because RetryTask passes this instance back as the callback; the first
     * and second failures retry, the third does not.
     */
    public int retryCount;
    public final FlipboardManager manager;
    public final Map itemMap;
    public final Flap.CommentaryObserver observer;
    public final List items;

    @Override
    public void notifySuccess(CommentaryResult commentaryresult)
    {
        if (commentaryresult != null && commentaryresult.items != null)
        {
            Iterator iterator = commentaryresult.items.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                CommentaryResult.Item item = (CommentaryResult.Item)iterator.next();
                // Result ids with no entry in itemMap are only logged and skipped.
                HasCommentaryItem hascommentaryitem = (HasCommentaryItem)itemMap.get(item.id);
                if (hascommentaryitem == null)
                {
                    FlipboardManager.log2.warning("Null item for %s", new Object[] {
                        item.id
                    });
                } else
                {
                    // Merging happens only when the old commentary, its list and the new list are
                    // all non-null; otherwise the new item is applied unchanged.
                    if (hascommentaryitem.commentary != null && hascommentaryitem.commentary.commentary != null && item.commentary != null)
                    {
                        List list = hascommentaryitem.commentary.commentary;
                        List list1 = item.commentary;
                        // The merged list starts with every new comment; old non-twitter comments
                        // are dropped.
                        ArrayList arraylist = new ArrayList();
                        arraylist.addAll(list1);
                        // keep existing twitter comments that the new result doesn't already contain
                        Iterator iterator1 = list.iterator();
                        while (iterator1.hasNext()) 
                        {
                            Commentary commentary1 = (Commentary)iterator1.next();
                            if ("twitter".equals(commentary1.service))
                            {
                                boolean flag = false;
                                Iterator iterator2 = list1.iterator();
                                do
                                {
                                    if (!iterator2.hasNext())
                                    {
                                        break;
                                    }
                                    Commentary commentary2 = (Commentary)iterator2.next();
                                    // Blank text never counts as a match, so an old twitter
                                    // comment with blank text is always carried over; e.g. old
                                    // texts "a" and "" against new "a" append only "".
                                    if (JavaUtil.isBlank(commentary1.text) || JavaUtil.isBlank(commentary2.text) || !commentary1.text.equals(commentary2.text))
                                    {
                                        continue;
                                    }
                                    flag = true;
                                    break;
                                } while (true);
                                if (!flag)
                                {
                                    arraylist.add(commentary1);
                                    // Each carried-over comment raises the count by one, keeping
                                    // commentCount in step with the appended entries.
                                    item.commentCount = 1 + item.commentCount;
                                }
                            }
                        }
                        item.commentary = arraylist;
                    }
                    hascommentaryitem.setCommentary(item);
                }
            } while (true);
        }
        // The forwarded result is the same object whose items were rewritten above.
        if (observer != null)
        {
            observer.notifySuccess(commentaryresult);
        }
    }

    @Override
    public void notifyFailure(String s)
    {
        Log.main.warning("Failed to get commentary: %s", new Object[] {
            s
        });
        retryCount = 1 + retryCount;
        // A retry also needs a usable network, and the limit is checked against the count already
        // incremented.
        boolean retrying = retryCount <= 2 && NetworkManager.instance.isNetworkUsable();
        if (retrying)
        {
            Log.main.info("    retrying...");
            // The retry is posted with a delay of 2000, passing this instance both as parent and
            // as callback.
            FlipboardManager.instance.postToBackgroundDelayed(2000, new RetryTask(this, this));
        }
        if (observer != null)
        {
            // The outer observer hears of every failure, retried or not, with the flag appended,
            // e.g. "err;retrying:false".
            observer.notifyFailure(Format.format("%s;retrying:%s", new Object[] {
                s, Boolean.valueOf(retrying)
            }));
        }
    }


    public CommentaryMergeObserver(FlipboardManager manager, Map itemMap, Flap.CommentaryObserver observer, List items)
    {
        this.manager = manager;
        this.itemMap = itemMap;
        this.observer = observer;
        this.items = items;
    }

    static class RetryTask implements Runnable {
        public final CommentaryMergeObserver parent;
        public final Flap.CommentaryObserver observer;

        public RetryTask(CommentaryMergeObserver parent, Flap.CommentaryObserver observer) {
            this.parent = parent;
            this.observer = observer;
        }

        @Override
        public void run() {
            // retry the commentary request for the same items
            FlipboardManager manager = parent.manager;
            // Uses the parent's manager and item list, with that manager's current user read at
            // run time.
            manager.requestCommentary(manager.currentUser, parent.items, observer);
        }
    }
}
