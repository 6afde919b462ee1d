/*
 * Four lifecycle states returned by StateChangeSupport and passed to listeners.
 */
package upm.commons.jdbc;

public enum State {
    NotInitialyzed,
    Initialization,
    Initialyzed,
    Failed
}
