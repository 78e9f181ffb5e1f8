/*
 * Central place that builds each concrete key kind, always enabled. Plain text buttons get a null
 * symbol, while special text keys default to TokenType.None. Special keys always fall in the
 * Standard category.
 */
package app.keypad;

import app.formula.TokenType;

class KeyFactory {
	public Key createTextButton(KeyCategory category, String text, String label) {
		// Passes null rather than TokenType.None, so getSymbol on these keys returns null.
		return new TextButton(category, true, text, label, false, null);
	}

	public Key createSymbolButton(KeyCategory category, String text, String label, boolean repeatable, TokenType symbol) {
		return new TextButton(category, true, text, label, repeatable, symbol);
	}

	public Key createSpecialTextKey(String text, String label, boolean repeatable) {
		return new SpecialTextKey(true, text, label, repeatable, TokenType.None);
	}

	public Key createSpecialSymbolKey(String text, String label, boolean repeatable, TokenType symbol) {
		return new SpecialTextKey(true, text, label, repeatable, symbol);
	}

	public Key createImageKey(KeyCategory category, int imageId, String label) {
		return new ImageButton(category, true, imageId, label);
	}

	public Key createSpecialImageKey(int imageId, String label) {
		return new SpecialImageKey(KeyCategory.Standard, true, imageId, label);
	}
}
