package com.xj.miremex.objectmodel.elements.util;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Read-only view of several collections one after the other, e.g. all the experiments of a model
 * from its lists of each kind. It is live: it shows the parts as they are when it is read.
 *
 * @param <E> the type common to the elements of the parts
 */
public class JointCollection<E> extends AbstractCollection<E> {

    private final List<Collection<? extends E>> parts;

    /**
     * @param parts the collections to join, in order; null ones are taken as empty
     */
    @SafeVarargs
    public JointCollection(Collection<? extends E>... parts) {
        this.parts = Arrays.asList(parts);
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {

            private int part = 0;
            private Iterator<? extends E> current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                while (!current.hasNext()) {
                    if (part >= parts.size()) {
                        return false;
                    }
                    Collection<? extends E> next = parts.get(part++);
                    current = next == null ? Collections.<E>emptyIterator() : next.iterator();
                }
                return true;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return current.next();
            }
        };
    }

    @Override
    public int size() {
        int size = 0;
        for (Collection<? extends E> c : parts) {
            if (c != null) {
                size += c.size();
            }
        }
        return size;
    }
}
