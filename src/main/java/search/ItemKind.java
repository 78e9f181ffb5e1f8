/*
 * Kinds of search entry; search scoring skips Header items.
 */
package search;

public enum ItemKind {

    Header, Executive, Ad
}
