/*
 * Abstract base holding the state every keypad key exposes through Key: kind, category, label,
 * repeat flag and formula token. Subclasses add only their text or image id.
 */
package app.keypad;

import app.formula.TokenType;

public abstract class BaseKey implements Key {
	protected KeyKind kind;
	protected KeyCategory category;
	protected Boolean enabled;
	protected String label;
	protected Boolean repeatable;
	protected TokenType symbol;

	/**
	 * The repeat flag arrives as a primitive and is boxed into the Boolean field, so it is never
	 * null after construction.
	 */
	public BaseKey(KeyKind kind, KeyCategory category, Boolean enabled, String label, boolean repeatable, TokenType symbol) {
		super();
		this.kind = kind;
		this.category = category;
		this.enabled = enabled;
		this.label = label;
		this.repeatable = repeatable;
		this.symbol = symbol;
	}

	/**
	 * Shorthand used by subclasses that defaults repeatable to false and symbol to TokenType.None.
	 */
	public BaseKey(KeyKind kind, KeyCategory category, Boolean enabled, String label) {
		this(kind, category, enabled, label, false, TokenType.None);
	}

	@Override
	public KeyKind getKind() {
		return this.kind;
	}

	@Override
	public KeyCategory getCategory() {
		return this.category;
	}

	@Override
	public boolean isRepeatable() {
		// Unboxes the stored Boolean.
		return this.repeatable;
	}


	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public TokenType getSymbol() {
		return this.symbol;
	}
}
