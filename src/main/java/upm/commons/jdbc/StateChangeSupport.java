/*
 * Contract for objects exposing a State and registering or removing listeners.
 */
package upm.commons.jdbc;

public interface StateChangeSupport {

    void addStateChangeListener(StateChangeListener listener);

    void removeStateChangeListener(StateChangeListener listener);

    State getState();
}
