/*
 * Enumerates row states, exchanged through Row.getState and EditableRow.setState.
 */
package app.cell;

public enum ItemState {
    Input, Error, Calculated, None, Play, Selected, TaskError, ReadOnly, Mixed
}
