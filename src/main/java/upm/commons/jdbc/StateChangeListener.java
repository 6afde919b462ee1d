/*
 * Callback receiving a source object together with a State value.
 */
package upm.commons.jdbc;

public interface StateChangeListener {

    void stateChanged(Object source, State state);

}
