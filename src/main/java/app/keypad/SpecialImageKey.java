/*
 * Image key of kind ImageSpecial, otherwise identical to ImageButton.
 */
package app.keypad;

public final class SpecialImageKey extends BaseKey implements ImageKey {
	private int imageId;

	public SpecialImageKey(KeyCategory category, Boolean enabled, int imageId, String label) {
		super(KeyKind.ImageSpecial, category, enabled, label);
		this.imageId = imageId;
	}

	@Override
	public int getImageId() {
		return this.imageId;
	}
}
