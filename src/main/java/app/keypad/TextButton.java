/*
 * Ordinary text key of kind Button carrying its own text, repeat flag and symbol.
 */
package app.keypad;

import app.formula.TokenType;

public final class TextButton extends BaseKey implements TextKey {
	private String text;

	public TextButton(KeyCategory category, Boolean enabled, String text, String label, boolean repeatable, TokenType symbol) {
		// The short constructor first sets repeatable to false and symbol to TokenType.None. The
		// next lines overwrite both, so a null symbol argument stays null.
		super(KeyKind.Button, category, enabled, label);
		this.text = text;
		this.symbol = symbol;
		this.repeatable = repeatable;
	}

	@Override
	public String getText() {
		return this.text;
	}
}
