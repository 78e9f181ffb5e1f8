/*
 * Row states that InputField converts to and from ItemState by declaration order.
 */
package calc.field;

public enum RowKind{
   OK, Error, Calculated, None, Play, Selected, TaskError, ReadOnly, Mixed;
}
