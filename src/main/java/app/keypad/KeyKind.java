/*
 * Kind tags stored in BaseKey.kind; each concrete class fixes its own.
 */
package app.keypad;

public enum KeyKind {
	Button,
	Image,
	ImageSpecial,
	ButtonSpecial,
	ShowSolutionButton;
}
