package upm.commons.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Cycles through its own copy of the items, so later changes to the caller's list do not alter the
 * rotation.
 */
public class RoundRobin<T> {

    /**
     * A private ArrayList to hold the elements that will be used in a round-robin order.
     * The ArrayList is initialized upon construction and the elements are added to it.
     */
    private final ArrayList<T> target = new ArrayList<>();

    /**
     * An integer to hold the current index of the next element that will be returned.
     * The initial value of curr is 0, so the first time that next() is called, it will return the element at index 0.
     */
    private int curr = 0;

    /**
     * Constructor for RoundRobin class
     * @param items: the list of items that will be used in a round-robin order
     */
    public RoundRobin(List<T> items) {
        // A null list throws NullPointerException.
        target.addAll(items);
    }

    /**
     * This function returns the next element in the round-robin order. If there are no elements in the target list, it returns null.
     * The function also increments the current index for the next call to the function, ensuring that the elements are returned in a round-robin manner.
     * @return the next element in the round-robin order
     */
    public synchronized T next() {
        // If there are no elements in the target list, return null
        if (target.isEmpty()) { return null; }

        // Get the next element in the round-robin order
        T current = target.get(curr);

        // Wraps to the start. With 3 items the index goes 0, 1, 2, 0. Synchronization keeps the
        // read and advance together, so concurrent callers never get the same index.
        curr = (curr + 1) % target.size();

        // Return the next element
        return current;
    }

    /**
     * Returns the current index of the next element that will be returned
     * @return the current index of the next element that will be returned
     */
    public synchronized int getCurrentIndex() {
        return curr;
    }

}
