/*
 * Enumerates row kinds returned by Row.getType; TextRow always reports Header.
 */
package app.cell;

public enum RowType {
    Header, Row, Figure, Formula, Graphical
}
