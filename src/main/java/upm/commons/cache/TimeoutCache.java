/*
 * Keeps values keyed in a concurrent map, each wrapped with a timestamp, and treats an entry as
 * expired once that timestamp is older than now minus timeout milliseconds. Expiry is lazy:
 * getHolder drops an expired entry when it is looked up, and cleanup sweeps the whole map; nothing
 * else removes stale entries, so values, holders, keys and isEmpty can still see them. When
 * updateTimeOnAccess is set, each successful lookup restamps the entry, so expiry slides from the
 * last access instead of the insert.
 */
package upm.commons.cache;

import java.time.Instant;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import upm.commons.holders.UpdatableTimestampObjectHolder;

public class TimeoutCache<K, V> {

    private final Map<K, UpdatableTimestampObjectHolder<V>> cacheMap = new ConcurrentHashMap<>();

    /**
     * Milliseconds, as it is passed to minusMillis.
     */
    private long timeout = 60 * 60 * 1000; // One Hour
    private boolean updateTimeOnAccess = false;

    public TimeoutCache(long timeout, boolean updateTimeOnAccess) {
        this.timeout = timeout;
        this.updateTimeOnAccess = updateTimeOnAccess;
    }

    public TimeoutCache(long timeout) {
        this.timeout = timeout;
    }

    public TimeoutCache(boolean updateTimeOnAccess) {
        this.updateTimeOnAccess = updateTimeOnAccess;
    }

    public TimeoutCache() {
    }

    public void put(K key, V value) {
        cacheMap.put(key, new UpdatableTimestampObjectHolder<>(value));
    }

    /**
     * The given timestamp replaces creation time, so an old instant makes the entry expire sooner,
     * or already be expired at the next lookup.
     */
    public void put(K key, V value, Instant timestamp) {
        cacheMap.put(key, new UpdatableTimestampObjectHolder<>(value, timestamp));
    }

    public V remove(K key) {
        UpdatableTimestampObjectHolder<V> holder = cacheMap.remove(key);
        if (holder != null) {
            return holder.get();
        }
        return null;
    }

    public Optional<V> get(K key) {
        Optional<UpdatableTimestampObjectHolder<V>> holder = getHolder(key);
        return holder.map(UpdatableTimestampObjectHolder::get);
    }

    public Optional<UpdatableTimestampObjectHolder<V>> getHolder(K key) {
        UpdatableTimestampObjectHolder<V> val = cacheMap.get(key);
        if (val == null) {
            return Optional.empty();
        }

        Instant now = Instant.now();
        // Strictly before: with timeout 1000 and an entry stamped at T, a lookup at T+1000 keeps
        // it because the cutoff equals T, while a lookup at T+1500 gives cutoff T+500 and removes
        // it.
        if (val.getTimestamp().isBefore(now.minusMillis(timeout))) {
            cacheMap.remove(key);
            return Optional.empty();
        } else {
            if (updateTimeOnAccess) {
                val.updateTimestamp();
            }
            return Optional.of(val);
        }
    }

    public void cleanup() {
        Instant now = Instant.now();
        Iterator<Map.Entry<K, UpdatableTimestampObjectHolder<V>>> iterator = cacheMap.entrySet().iterator();
        while (iterator.hasNext()) {
            UpdatableTimestampObjectHolder<V> holder = iterator.next().getValue();
            if (holder.getTimestamp().isBefore(now.minusMillis(timeout))) {
                iterator.remove();
            }
        }
    }

    public Collection<V> values() {
        return cacheMap.values().stream().map(UpdatableTimestampObjectHolder::get).toList();
    }

    public Collection<UpdatableTimestampObjectHolder<V>> holders() {
        return cacheMap.values();
    }

    public Set<K> keys() {
        return cacheMap.keySet();
    }

    public boolean isEmpty() {
        return cacheMap.isEmpty();
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Takes effect for entries already stored too, since expiry is computed at each lookup or
     * sweep.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isUpdateTimeOnAccess() {
        return updateTimeOnAccess;
    }

    public void setUpdateTimeOnAccess(boolean updateTimeOnAccess) {
        this.updateTimeOnAccess = updateTimeOnAccess;
    }
}
