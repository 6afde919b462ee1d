package upm.commons.collection;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CachedRoundRobin<T> {

        final RoundRobin<T> rr;
        final ConcurrentHashMap<Integer, T> cache = new ConcurrentHashMap<>();

    public CachedRoundRobin(List<T> shortLinks) {
        rr = new RoundRobin<>(shortLinks);
    }

    public T next(int hash) {
            T link = cache.get(hash);
            if (link == null) {
                link = rr.next();
                cache.put(hash, link);
            }
            return link;
    }
}
