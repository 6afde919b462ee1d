/*
 * Pairs a deque of key-value entries, which fixes order and allows repeated keys, with a hash map
 * for lookup by key. Each insert the deque accepts adds an entry to the deque and puts the key
 * into the map, so the map holds the value of the most recent insert for a key, not the one at
 * either end. Each removal goes through unmap, which deletes the key only when no entry for it
 * remains in the deque. Size, emptiness, containment and iteration follow the deque.
 */
package upm.commons.collection;

import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public class HashMapDeque<K, V> {

    //TODO this is not thread-safe
    private final Deque<Map.Entry<K, V>> deque;
    /**
     * Mirrors the deque by key; its value is whichever insert last wrote the key, so addFirst(a,1)
     * after addLast(a,2) maps a to 1.
     */
    private final Map<K, V> map;

    public HashMapDeque() {
        deque = new LinkedList<>();
        map = new HashMap<>();
    }

    public boolean add(K key, V value) {
        Map.Entry<K, V> entry = Map.entry(key, value);
        // The deque is a LinkedList, whose add always returns true, so the key is always mapped
        // here.
        boolean res = deque.add(entry);
        if (res) {
            map.put(key, value);
        }
        return res;
    }

    public void addFirst(K key, V value) {
        Map.Entry<K, V> entry = Map.entry(key, value);
        deque.addFirst(entry);
        map.put(key, value);
    }

    public void addLast(K key, V value) {
        Map.Entry<K, V> entry = Map.entry(key, value);
        deque.addLast(entry);
        map.put(key, value);
    }

    public boolean contains(Object o) {
        return deque.contains(o);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public V get(K key) {
        return map.get(key);
    }

    /**
     * Yields values in deque order, head to tail; remove drops the last returned entry from the
     * deque and then repairs the map through unmap.
     */
    public Iterator<V> iterator() {
        return new Iterator<V>() {

            private Iterator<Map.Entry<K, V>> dequeIter = deque.iterator();
            private Map.Entry<K, V> entry;

            @Override
            public void forEachRemaining(Consumer<? super V> action) {
                // Force the deque iterator to dereference the entry to get the value
                dequeIter.forEachRemaining(e -> action.accept(e.getValue()));
            }

            @Override
            public boolean hasNext() {
                return dequeIter.hasNext();
            }

            @Override
            public V next() {
                entry = dequeIter.next();
                return entry.getValue();
            }

            @Override
            public void remove() {
                // Removes from the deque first so that unmap's scan no longer finds this entry;
                // called before next, the LinkedList iterator throws IllegalStateException here.
                dequeIter.remove();
                if (entry != null) {
                    unmap(entry);
                }
            }
        };
    }

    public Iterator<V> descendingIterator() {
        return new Iterator<V>() {

            private Iterator<Map.Entry<K, V>> dequeDescIter = deque.descendingIterator();
            private Map.Entry<K, V> entry;

            @Override
            public void forEachRemaining(Consumer<? super V> action) {
                dequeDescIter.forEachRemaining(e -> action.accept(e.getValue()));
            }

            @Override
            public boolean hasNext() {
                return dequeDescIter.hasNext();
            }

            @Override
            public V next() {
                entry = dequeDescIter.next();
                return entry.getValue();
            }

            @Override
            public void remove() {
                dequeDescIter.remove();
                if (entry != null) {
                    unmap(entry);
                }
            }
        };
    }

    /**
     * element, getFirst and getLast throw NoSuchElementException on an empty deque, unlike the
     * peek methods, which return null.
     */
    public V element() {
        return deque.element().getValue();
    }

    public V getFirst() {
        return deque.getFirst().getValue();
    }

    public V getLast() {
        return deque.getLast().getValue();
    }

    public boolean offer(K key, V value) {
        boolean res = deque.offer(Map.entry(key, value));
        if (res) {
            map.put(key, value);
        }
        return res;
    }

    public boolean offerFirst(K key, V value) {
        boolean res = deque.offerFirst(Map.entry(key, value));
        if (res) {
            map.put(key, value);
        }
        return res;
    }

    public boolean offerLast(K key, V value) {
        boolean res = deque.offerLast(Map.entry(key, value));
        if (res) {
            map.put(key, value);
        }
        return res;
    }

    public V peek() {
        Map.Entry<K, V> peek = deque.peek();
        return peek != null ? peek.getValue() : null;
    }

    public V peekFirst() {
        Map.Entry<K, V> peek = deque.peekFirst();
        return peek != null ? peek.getValue() : null;
    }

    public V peekLast() {
        Map.Entry<K, V> peek = deque.peekLast();
        return peek != null ? peek.getValue() : null;
    }

    /**
     * Unlike remove, poll returns null on an empty deque and leaves the map untouched.
     */
    public V poll() {
        Map.Entry<K, V> entry = deque.poll();
        if (entry != null) {
            unmap(entry);
            return entry.getValue();
        }
        return null;
    }

    public V pollFirst() {
        Map.Entry<K, V> entry = deque.pollFirst();
        if (entry != null) {
            unmap(entry);
            return entry.getValue();
        }
        return null;
    }

    public V pollLast() {
        Map.Entry<K, V> entry = deque.pollLast();
        if (entry != null) {
            unmap(entry);
            return entry.getValue();
        }
        return null;
    }

    public V pop() {
        Map.Entry<K, V> entry = deque.pop();
        if (entry != null) {
            unmap(entry);
            return entry.getValue();
        }
        return null;
    }

    public void push(K key, V value) {
        deque.push(Map.entry(key, value));
        map.put(key, value);
    }

    /**
     * Throws NoSuchElementException on an empty deque before unmap runs, so the map is left
     * unchanged.
     */
    public V remove() {
        Map.Entry<K, V> entry = deque.remove();
        unmap(entry);
        return entry.getValue();
    }

    public V removeFirst() {
        Map.Entry<K, V> entry = deque.removeFirst();
        unmap(entry);
        return entry.getValue();
    }

    public V removeLast() {
        Map.Entry<K, V> entry = deque.removeLast();
        unmap(entry);
        return entry.getValue();
    }

    public int size() {
        return deque.size();
    }

    /**
     * Both structures are cleared together to keep them in step.
     */
    public void clear() {
        deque.clear();
        map.clear();
    }

    public boolean containsAll(Collection<?> c) {
        // Basically just call contains on the deque
        return deque.containsAll(c);
    }

    public boolean isEmpty() {
        return deque.isEmpty();
    }

    // The key stays mapped while the deque still holds an entry for it
    private void unmap(Map.Entry<K, V> removed) {
        // Scans the whole deque, so each removal costs time linear in its size; left ends as the
        // last entry, nearest the tail, that has the removed key.
        Map.Entry<K, V> left = null;
        for (Map.Entry<K, V> e : deque) {
            if (Objects.equals(e.getKey(), removed.getKey())) {
                left = e;
            }
        }
        if (left == null) {
            map.remove(removed.getKey());
        } else if (map.get(removed.getKey()) == removed.getValue()) {
            map.put(left.getKey(), left.getValue());
        }
    }

}
