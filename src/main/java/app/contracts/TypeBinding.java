/*
 * Marker interface joining Typed and core.Labeled, adding no members.
 */
package app.contracts;

public interface TypeBinding extends Typed, core.Labeled {

}
