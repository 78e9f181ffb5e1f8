package app.keypad;

import app.formula.TokenType;

/**
 * Text key whose kind is ButtonSpecial and whose category is always Standard.
 */
public final class SpecialTextKey extends BaseKey implements TextKey {
	private String text;

	/**
	 * Takes repeatable and symbol directly, with no category argument.
	 */
	public SpecialTextKey(Boolean enabled, String text, String label, boolean repeatable, TokenType symbol) {
		super(KeyKind.ButtonSpecial, KeyCategory.Standard, enabled, label, repeatable, symbol);
		this.text = text;
	}

	@Override
	public String getText() {
		return this.text;
	}
}
