// Stand-in for kotlin.collections.ArrayDeque as TaskRunnable reads it: addLast, removeFirst, iteration, and `size` as a public field (Kotlin keeps that field private).
package collect;

import java.util.Iterator;

import kotlin.collections.ArrayDeque;

public final class ItemDeque<E> implements Iterable<E> {
    private final ArrayDeque<E> items = new ArrayDeque<>();
    public int size;

    public void addLast(E element) {
        items.addLast(element);
        size = items.size();
    }

    public E removeFirst() {
        E first = items.removeFirst();
        size = items.size();
        return first;
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }
}
