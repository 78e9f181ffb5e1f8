/*
 * Regular image key of kind Image that adds an image id to the BaseKey fields.
 */
package app.keypad;

public final class ImageButton extends BaseKey implements ImageKey {
	private int imageId;

	public ImageButton(KeyCategory category, Boolean enabled, int imageId, String label) {
		super(KeyKind.Image, category, enabled, label);
		this.imageId = imageId;
	}

	@Override
	public int getImageId() {
		return this.imageId;
	}
}
