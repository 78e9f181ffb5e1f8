/*
 * Key that also supplies an image id to draw.
 */
package app.keypad;

public interface ImageKey extends Key {
	int getImageId();
}
