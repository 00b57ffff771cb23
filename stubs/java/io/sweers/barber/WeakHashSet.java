// Stand-in for Barber's WeakHashSet (io.sweers.barber, not on Maven Central): a set that holds its
// members weakly, so the generated barbershops can remember styled views without keeping them alive.
package io.sweers.barber;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.WeakHashMap;

public class WeakHashSet extends AbstractSet<Object> {
    private final WeakHashMap<Object, Boolean> map = new WeakHashMap<>();

    @Override
    public boolean add(Object o) {
        return map.put(o, Boolean.TRUE) == null;
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    @Override
    public Iterator<Object> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
