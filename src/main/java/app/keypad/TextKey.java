/*
 * Key that supplies text to display.
 */
package app.keypad;

public interface TextKey extends Key {
	String getText();
}
