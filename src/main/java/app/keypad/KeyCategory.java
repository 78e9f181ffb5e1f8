/*
 * Broad grouping of keys: digits versus everything else.
 */
package app.keypad;

public enum KeyCategory {
	Number,
	Standard
}
