/*
 * Builds the calculator keypad as one ordered row (row 1) of keys. The first keys depend on
 * practiceMode and on which tokens appear in availableTokens, and missing ones are usually
 * replaced by placeholder image keys with id -1. Next come the C key, digits, operators and the
 * image keys, then the delete key. showSolution decides only the k key.
 */
package app.keypad;

import java.util.ArrayList;

import app.formula.ExpressionFormatter;
import app.formula.Relation;
import app.formula.TokenType;
import images.ImageIds;
import math.ExprTags;
import math.MathUtils;

public class CalculatorLayoutFactory implements KeyLayoutFactory {
	@Override
	public KeyLayout createLayout(boolean showSolution, ArrayList<TokenType> availableTokens, boolean practiceMode) {
		// Treats null and empty the same: no token-driven key is then offered.
		boolean hasTokens = availableTokens != null && availableTokens.size() > 0;
		KeyLayoutMap layout = new KeyLayoutMap();
		KeyFactory f = new KeyFactory();

		// All keys go into row 1; an image id of -1 marks an empty placeholder key
		layout.addKey(1, f.createSpecialImageKey(ImageIds.HIDE, "hide"));

		// Practice mode gives, after hide: a placeholder, ? or a placeholder, = or a placeholder,
		// then up and down. Together with C that is seven keys before the digits.
		if (practiceMode) {
			layout.addKey(1, f.createSpecialImageKey(-1, ""));

			if (hasTokens && availableTokens.contains(TokenType.QuestionMark)) {
				layout.addKey(1, f.createSpecialSymbolKey("?", "?", true, TokenType.QuestionMark));
			} else {
				layout.addKey(1, f.createSpecialImageKey(-1, ""));
			}
			if (hasTokens && availableTokens.contains(TokenType.SignEqual)) {
				layout.addKey(1, f.createSpecialSymbolKey("=", "=", true, TokenType.SignEqual));
			} else {
				layout.addKey(1, f.createSpecialImageKey(-1, ""));
			}

			layout.addKey(1, f.createSpecialImageKey(ImageIds.UP, "up"));
			layout.addKey(1, f.createSpecialImageKey(ImageIds.DOWN, "down"));
		} else {
			// This one token turns on all four relation keys, including ≤ and < whose own tokens
			// are not checked.
			if (hasTokens && availableTokens.contains(TokenType.SignEqualOrGreater)) {
				// Displayed text comes from ExpressionFormatter while the label is a fixed glyph.
				layout.addKey(1, f.createSpecialSymbolKey(ExpressionFormatter.relationSymbol(Relation.LessThanOrEqual), "≤", true, TokenType.SignEqualOrLess));
				layout.addKey(1, f.createSpecialSymbolKey(ExpressionFormatter.relationSymbol(Relation.LessThan), "<", true, TokenType.SignLess));
				layout.addKey(1, f.createSpecialSymbolKey(ExpressionFormatter.relationSymbol(Relation.GreaterThan), ">", true, TokenType.SignGreater));
				layout.addKey(1, f.createSpecialSymbolKey(ExpressionFormatter.relationSymbol(Relation.GreaterThanOrEqual), "≥", true, TokenType.SignEqualOrGreater));
			}
			else {
				layout.addKey(1, f.createSpecialImageKey(-1, ""));
				layout.addKey(1, f.createSpecialImageKey(-1, ""));
				layout.addKey(1, f.createSpecialImageKey(-1, ""));
				layout.addKey(1, f.createSpecialImageKey(-1, ""));
			}

			// This ? key is a plain special text key with TokenType.None, and no placeholder is
			// added when ? is absent, so the row is then one key shorter than in practice mode.
			if (hasTokens && availableTokens.contains(TokenType.QuestionMark)) {
				layout.addKey(1, f.createSpecialTextKey("?", "?", true));
			}
			if (hasTokens && availableTokens.contains(TokenType.SignEqual)) {
				layout.addKey(1, f.createSpecialSymbolKey("=", "=", true, TokenType.SignEqual));
			} else {
				layout.addKey(1, f.createSpecialImageKey(-1, ""));
			}
		}
		// From C onward the keys come in groups of seven: C plus the next six, then the three
		// groups ending at k, end and delete.
		layout.addKey(1, f.createSpecialTextKey("C", "deleteAll", false));

		layout.addKey(1, f.createTextButton(KeyCategory.Standard, "(", "("));
		layout.addKey(1, f.createTextButton(KeyCategory.Standard, ")", ")"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "7", "7"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "8", "8"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "9", "9"));
		layout.addKey(1, f.createTextButton(KeyCategory.Standard, "+", "+"));
		layout.addKey(1, f.createTextButton(KeyCategory.Standard, ExprTags.piSymbol, ExprTags.piSymbol));

		layout.addKey(1, f.createImageKey(KeyCategory.Standard, ImageIds.POW2, "pow2"));
		layout.addKey(1, f.createImageKey(KeyCategory.Standard, ImageIds.POW3, "pow3"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "4", "4"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "5", "5"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "6", "6"));
		// Shows the Unicode minus sign (U+2212) but carries the ASCII "-" as its label.
		layout.addKey(1, f.createTextButton(KeyCategory.Standard, "\u2212", "-"));
		// Without showSolution a blank image key with id -1 keeps this place filled.
		if(showSolution) {
			layout.addKey(1, f.createTextButton(KeyCategory.Standard, ExprTags.kSymbol, ExprTags.kSymbol));
		}
		else {
			layout.addKey(1, f.createImageKey(KeyCategory.Standard, -1, ""));
		}
		layout.addKey(1, f.createImageKey(KeyCategory.Standard, ImageIds.SQRT, "sqrt"));
		layout.addKey(1, f.createImageKey(KeyCategory.Standard, ImageIds.SQRT3, "sqrt3"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "1", "1"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "2", "2"));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "3", "3"));
		layout.addKey(1, f.createTextButton(KeyCategory.Standard, ExprTags.timesSymbol, ExprTags.timesSymbol));
		layout.addKey(1, f.createImageKey(KeyCategory.Standard, ImageIds.END, "end"));
		layout.addKey(1, f.createImageKey(KeyCategory.Standard, ImageIds.COUNTER, "counter"));
		layout.addKey(1, f.createImageKey(KeyCategory.Standard, ImageIds.RECIPROCAL, "reciprocal"));
		// Text and label are both the character MathUtils reports as the decimal point.
		layout.addKey(1, f.createTextButton(KeyCategory.Number, String.valueOf(MathUtils.getDecimalPoint()), String.valueOf(MathUtils.getDecimalPoint())));
		layout.addKey(1, f.createTextButton(KeyCategory.Number, "0", "0"));
		// The x key is in the Number category and y in Standard, and each is replaced by a blank
		// text button when its token is absent.
		if (hasTokens && availableTokens.contains(TokenType.VariableX)) {
			layout.addKey(1, f.createSymbolButton(KeyCategory.Number, "x", "x", true, TokenType.VariableX));
		}
		else {
			layout.addKey(1, f.createTextButton(KeyCategory.Number, "", ""));
		}
		if (hasTokens && availableTokens.contains(TokenType.VariableY)) {
			layout.addKey(1, f.createSymbolButton(KeyCategory.Standard, "y", "y", true, TokenType.VariableY));
		}
		else {
			layout.addKey(1, f.createTextButton(KeyCategory.Standard, "", ""));
		}
		layout.addKey(1, f.createImageKey(KeyCategory.Standard, ImageIds.DELETE, "delete"));

		return layout;
	}
}
