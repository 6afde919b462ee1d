/*
 * Gives each int hash an item from a round-robin rotation on its first request and returns that
 * same item for the hash afterwards.
 */
package upm.commons.collection;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CachedRoundRobin<T> {

        final RoundRobin<T> rr;
        final ConcurrentHashMap<Integer, T> cache = new ConcurrentHashMap<>();

    public CachedRoundRobin(List<T> items) {
        rr = new RoundRobin<>(items);
    }

    public T next(int hash) {
            T item = cache.get(hash);
            if (item == null) {
                item = rr.next();
                cache.put(hash, item);
            }
            return item;
    }
}
