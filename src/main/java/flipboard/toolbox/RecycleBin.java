package flipboard.toolbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pools objects by type so they can be reused instead of created again. Each type keeps at most
 * maxPerType objects; more are dropped.
 */
public class RecycleBin<K> {
    /** Objects kept in a bin hear when they go in and when they are taken out again. */
    public interface Recyclable {
        void onAddToBin(RecycleBin recycleBin);

        void onRemoveFromBin(RecycleBin recycleBin);
    }

    private final Map<K, List<Object>> bins;
    private final int maxPerType;

    public RecycleBin(int expectedTypes, int maxPerType) {
        this.bins = new HashMap<>(Math.max(expectedTypes, 1));
        this.maxPerType = maxPerType;
    }

    public synchronized void addToBin(K type, Object object) {
        if (object == null) {
            return;
        }
        List<Object> bin = bins.get(type);
        if (bin == null) {
            bin = new ArrayList<>(maxPerType);
            bins.put(type, bin);
        }
        if (bin.size() < maxPerType && !bin.contains(object)) {
            bin.add(object);
            if (object instanceof Recyclable) {
                ((Recyclable) object).onAddToBin(this);
            }
        }
    }

    /** Takes an object of the type out of the bin, or returns null when there is none. */
    public synchronized <T> T removeFromBin(K type, Class<T> clazz) {
        List<Object> bin = bins.get(type);
        if (bin == null || bin.isEmpty()) {
            return null;
        }
        Object object = bin.remove(bin.size() - 1);
        if (object instanceof Recyclable) {
            ((Recyclable) object).onRemoveFromBin(this);
        }
        return clazz.cast(object);
    }
}
