/*
 * Carries an object together with a future of the same type, both fixed at construction and
 * exposed only through getters.
 */
package upm.commons.holders;

import java.util.concurrent.CompletableFuture;

public class CompletableFutureHolder<T> {

    private final T object;
    private final CompletableFuture<T> future;

    public CompletableFutureHolder(T object, CompletableFuture<T> future) {
        this.object = object;
        this.future = future;
    }

    public T getObject() {
        return object;
    }

    public CompletableFuture<T> getFuture() {
        return future;
    }

}
