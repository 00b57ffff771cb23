/*
 * Guards a List so that each call made through it first runs checkThread, which compares the
 * calling thread with the thread that built the wrapper, and then forwards the call unchanged to
 * the delegate. On a mismatch, debug builds throw a RuntimeException. Other builds submit an
 * "unwanted" performance count and log a warning, and the operation still runs. subList returns a
 * new wrapper, so the check carries over to sub-list views. Iterators and arrays come straight
 * from the delegate, so calls made on them are not checked.
 */
package flipboard.gui.section;

import android.os.Looper;

import androidx.annotation.NonNull;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Wraps a list and checks that every operation on it happens on the thread on which the wrapper was created.
 * A call from another thread throws in debug builds and is reported and logged otherwise.
 */
public class ListSingleThreadWrapper<E> implements List<E> {
    /**
     * Captured at construction, so the owner is whichever thread runs the constructor, not
     * necessarily the main thread. It is held weakly: once that thread is collected, get() yields
     * null and every later call counts as a wrong-thread call, because the current thread is never
     * null.
     */
    public final WeakReference<Thread> ownerThread = new WeakReference<>(Thread.currentThread());
    /**
     * Calls made directly on this public list skip the thread check entirely.
     */
    public final List<E> delegate;

    public ListSingleThreadWrapper(List<E> delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns silently on the owner thread. The name is used only in the message and in the usage
     * event key.
     */
    public void checkThread(String methodName) {
        // A null name becomes "unknown", so neither the message nor the replace call below ever
        // sees null.
        methodName = methodName != null ? methodName : "unknown";
        final Thread ownerThread = this.ownerThread.get();
        final Thread actualThread = Thread.currentThread();

        if (actualThread != ownerThread) {
            // The message names the main looper's thread for comparison, not the owner thread.
            String s = "Called " + methodName + " from wrong thread. Current thread = " + actualThread.getName() + ". Main looper thread = " + Looper.getMainLooper().getThread().getName();
            if (FlipboardManager.instance.isDebugBuild) {
                throw new RuntimeException(s);
            } else {
                // Colons become underscores in the event key, e.g. "ListSingleThread:get" yields
                // "checkThread_ListSingleThread_get", counted once per call. Control then returns
                // to the caller, which performs the list operation anyway.
                FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "checkThread_" + methodName.replace(":", "_"),1);
                Log.INSTANCE.warning(s);
            }
        }
    }

    @Override
    public void add(int index, E object) {
        checkThread("ListSingleThread:add int object");
        delegate.add(index, object);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends E> collection) {
        // Shares its label with the single-argument addAll, so the usage counts cannot tell the
        // two apart.
        checkThread("ListSingleThread:addAll");
        return delegate.addAll(index, collection);
    }

    @Override
    public void clear() {
        checkThread("ListSingleThread:clear");
        delegate.clear();
    }

    @Override
    public boolean contains(Object object) {
        checkThread("ListSingleThread:contains");
        return delegate.contains(object);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        checkThread("ListSingleThread:containsAll");
        return delegate.containsAll(collection);
    }

    @Override
    public E get(int index) {
        checkThread("ListSingleThread:get");
        return delegate.get(index);
    }

    @Override
    public int indexOf(Object object) {
        checkThread("ListSingleThread:indexOf");
        return delegate.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        checkThread("ListSingleThread:isEmpty");
        return delegate.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        checkThread("ListSingleThread:iterator");
        // The delegate's own iterator is returned, so stepping through it performs no thread
        // checks.
        return delegate.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        checkThread("ListSingleThread:lastIndexOf");
        return delegate.lastIndexOf(object);
    }

    @Override
    public ListIterator<E> listIterator() {
        checkThread("ListSingleThread:ListIterator");
        return delegate.listIterator();
    }

    @Override
    public E remove(int index) {
        checkThread("ListSingleThread:remove int");
        return delegate.remove(index);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        checkThread("ListSingleThread:removeAll");
        return delegate.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        checkThread("ListSingleThread:retainAll");
        return delegate.retainAll(collection);
    }

    @Override
    public E set(int index, E object) {
        checkThread("ListSingleThread:set");
        return delegate.set(index, object);
    }

    @Override
    public int size() {
        checkThread("ListSingleThread:size");
        return delegate.size();
    }

    @NonNull
    @Override
    public List<E> subList(int start, int end) {
        checkThread("ListSingleThread:subList");
        // The new wrapper takes the current thread as its owner, so in non-debug builds a sub-list
        // made from a wrong thread is owned by that thread.
        return new ListSingleThreadWrapper<>(delegate.subList(start, end));
    }

    @NonNull
    @Override
    public Object[] toArray() {
        checkThread("ListSingleThread:toArray");
        return delegate.toArray();
    }

    @Override
    public boolean add(E object) {
        checkThread("ListSingleThread:add object");
        return delegate.add(object);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> collection) {
        checkThread("ListSingleThread:addAll");
        return delegate.addAll(collection);
    }

    @NonNull
    @Override
    public ListIterator<E> listIterator(int index) {
        checkThread("ListSingleThread:ListIterator");
        return delegate.listIterator(index);
    }

    @Override
    public boolean remove(Object object) {
        checkThread("ListSingleThread:remove object");
        return delegate.remove(object);
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] array) {
        checkThread("ListSingleThread:toArray");
        return delegate.toArray(array);
    }
}
