package flipboard.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A box of items shown inside a section page, with its own title and style. */
public class Pagebox {
    public interface Listener {
        void onPageboxChanged(Pagebox pagebox);
    }

    public String title;
    public List<FeedItem> items = new ArrayList<>();
    public PageboxStyle style;
    private final transient List<Listener> listeners = new CopyOnWriteArrayList<>();

    public PageboxStyle getStyle() {
        return style != null ? style : new PageboxStyle();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Tells the listeners that the items changed. */
    public void notifyChanged() {
        for (Listener listener : listeners) {
            listener.onPageboxChanged(this);
        }
    }
}
