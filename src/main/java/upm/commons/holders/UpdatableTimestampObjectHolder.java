/*
 * Wraps an object with a mutable timestamp that defaults to construction time unless one is passed
 * in. get refreshes the timestamp only when the holder was built with updateOnAccess and the
 * caller asks for it; updateTimestamp refreshes it unconditionally.
 */
package upm.commons.holders;

import java.time.Instant;

public class UpdatableTimestampObjectHolder<T> {

    private final T object;
    private Instant timestamp = Instant.now();
    private boolean updateOnAccess = false; // Update timestamp on get

    public UpdatableTimestampObjectHolder(T object) {
        this.object = object;
    }

    public UpdatableTimestampObjectHolder(T object, Instant timestamp) {
        this.object = object;
        this.timestamp = timestamp;
    }

    public UpdatableTimestampObjectHolder(T object, boolean updateOnAccess) {
        this.object = object;
        this.updateOnAccess = updateOnAccess;
    }

    public UpdatableTimestampObjectHolder(T object, Instant timestamp, boolean updateOnAccess) {
        this.object = object;
        this.timestamp = timestamp;
        this.updateOnAccess = updateOnAccess;
    }

    /**
     * Passing false reads without touching the timestamp even when updateOnAccess is on.
     */
    public T get(boolean updateTimestamp) {
        if (updateOnAccess && updateTimestamp) {
            updateTimestamp();
        }
        return object;
    }

    public T get() {
        return get(true);
    }

    public Instant getTimestamp() {
        return timestamp;
    }

    public void updateTimestamp() {
        this.timestamp = Instant.now();
    }

}
