/*
 * Maps parsed formula input to layout objects. create picks a LayoutElement subclass for each
 * NodeType, and parseType turns a single tag string into a TokenType. The four matrix-like node
 * types all build a MatrixBox and differ only in the AlignMode passed. Only StackBox,
 * LabelElement, TextBox and the plain LayoutElement receive noStack, and only TextBox receives the
 * Context. parseType checks the string against the known tags in a fixed order and falls back to
 * DEFAULT when none matches.
 */
package formula2;

import android.content.Context;

import app.formula.FontStyle;
import formula.NodeType;
import math.ExprTags;

public abstract class ElementFactory
{
	/**
	 * Never returns null, because every NodeType reaches a case or the default branch.
	 * parentModifier is dropped for the matrix-like types and for Col.
	 */
	public static LayoutElement create(NodeType type, LayoutElement parent, String value,
		boolean noStack, FontStyle style, int parentModifier, Context context)
	{
		LayoutElement formulaNode;
		switch (type)
		{
			// Table, Lines, Equations and Matrix share MatrixBox; only the alignment differs:
			// Middle, None, Equation and Matrix respectively.
			case Table:
			{
				formulaNode = new MatrixBox(type, parent, value, style, AlignMode.Middle);
			}
			break;

			case Lines:
			{
				formulaNode = new MatrixBox(type, parent, value, style, AlignMode.None);
			}
			break;


			case Equations:
			{
				formulaNode = new MatrixBox(type, parent, value, style, AlignMode.Equation);
			}
			break;

			case Matrix:
			{
				formulaNode = new MatrixBox(type, parent, value, style, AlignMode.Matrix);
			}
			break;

			// Col builds a ColumnElement, which receives neither noStack nor parentModifier.
			case Col:
			{
				formulaNode = new ColumnElement(type, parent, value, style);
			}
			break;

			case Row:
			{
				formulaNode = new RowBox(type, parent, value, style, parentModifier);
			}
			break;

			case SubScript:
			{
				formulaNode = new SubScriptBox(type, parent, value, style, parentModifier);
			}
			break;

			case Pow:
			{
				formulaNode = new PowBox(type, parent, value, style, parentModifier);
			}
			break;

			// Fraction is the one box kind here that passes noStack through; PowBox, SqrtBox and
			// SubScriptBox always hand false to their superclass.
			case Fraction:
			{
				formulaNode = new StackBox(type, parent, value, noStack, style, parentModifier);
			}
			break;

			case Sqrt:
			{
				formulaNode = new SqrtBox(type, parent, value, style, parentModifier);
			}
			break;

			case HLine:
			{
				formulaNode = new LabelElement(type, parent, value, noStack, style, parentModifier);
			}
			break;

			// CurrentPos and Default share a TextBox, the only element built with the Context.
			case CurrentPos:
			case Default:
			{
				formulaNode = new TextBox(type, parent, value, noStack, style, parentModifier,
					context);
			}
			break;

			// Any other NodeType falls back to a plain LayoutElement.
			default:
				formulaNode = new LayoutElement(type, parent, value, noStack, style, parentModifier);
				break;
		}
		return formulaNode;
	}

	/**
	 * Compares with equals, so the whole string must match exactly, with case and spacing
	 * included; a null str throws NullPointerException.
	 */
	public static TokenType parseType(String str)
	{
		TokenType token;
		// The chain stops at the first match, so if two compared tags were equal the earlier
		// branch would win.
		if (str.equals(ExprTags.fractionStart))
		{
			token = TokenType.FRACTIONBEGIN;
		}
		else if (str.equals(ExprTags.fractionNumStart))
		{
			token = TokenType.FRACTIONBEGINNUMBER;
		}
		else if (str.equals(ExprTags.fractionEnd))
		{
			token = TokenType.FRACTIONEND;
		}
		else if (str.equals(ExprTags.denominatorStart))
		{
			token = TokenType.DENOMINATORBEGIN;
		}
		else if (str.equals(ExprTags.denominatorEnd))
		{
			token = TokenType.DENOMINATOREND;
		}
		else if (str.equals(ExprTags.counterStart))
		{
			token = TokenType.COUNTERBEGIN;
		}
		else if (str.equals(ExprTags.counterEnd))
		{
			token = TokenType.COUNTEREND;
		}
		else if (str.equals(ExprTags.sqrtStart))
		{
			token = TokenType.SQRT;
		}
		else if (str.equals(ExprTags.sqrtEnd))
		{
			token = TokenType.SQRTEND;
		}
		else if (str.equals("<row>"))
		{
			token = TokenType.ROWBEGIN;
		}
		else if (str.equals("<\\row>"))
		{
			token = TokenType.ROWEND;
		}
		else if (str.equals("<\\col>"))
		{
			token = TokenType.COLEND;
		}
		else if (str.equals("<\\matrix>"))
		{
			token = TokenType.MATRIXEND;
		}
		else if (str.equals("<col>"))
		{
			token = TokenType.COLBEGIN;
		}
		else if (str.equals("<matrix>"))
		{
			token = TokenType.MATRIXBEGIN;
		}
		else if (str.equals("<table>"))
		{
			token = TokenType.TABLEBEGIN;
		}
		else if (str.equals("<\\table>"))
		{
			token = TokenType.TABLEEND;
		}
		else if (str.equals("<equations>"))
		{
			token = TokenType.EQUATIONSBEGIN;
		}
		else if (str.equals("<\\equations>"))
		{
			token = TokenType.EQUATIONSEND;
		}
		else if (str.equals("<lines>"))
		{
			token = TokenType.LINESBEGIN;
		}
		else if (str.equals("<\\lines>"))
		{
			token = TokenType.LINESEND;
		}
		else if (str.equals("<hline>"))
		{
			token = TokenType.HLINEBEGIN;
		}
		else if (str.equals("<\\hline>"))
		{
			token = TokenType.HLINEEND;
		}
		else if (str.equals("<hlinephrase>"))
		{
			token = TokenType.HLINEPHRASEBEGIN;
		}
		else if (str.equals("<\\hlinephrase>"))
		{
			token = TokenType.HLINEPHRASEEND;
		}
		else if (str.equals(ExprTags.sqrtPowStart))
		{
			token = TokenType.SQRTPOW;
		}
		else if (str.equals(ExprTags.sqrtPowEnd))
		{
			token = TokenType.SQRTPOWEND;
		}
		else if (str.equals(ExprTags.powStart))
		{
			token = TokenType.POW;
		}
		else if (str.equals(ExprTags.powEnd))
		{
			token = TokenType.POWEND;
		}
		else if (str.equals(ExprTags.subStart))
		{
			token = TokenType.SUB;
		}
		else if (str.equals(ExprTags.subEnd))
		{
			token = TokenType.SUBEND;
		}
		else if (str.equals("<color>"))
		{
			token = TokenType.COLORBEGIN;
		}
		else if (str.equals("<\\color>"))
		{
			token = TokenType.COLOREND;
		}
		else if (str.equals("<colorN>"))
		{
			token = TokenType.COLORNUMBERBEGIN;
		}
		else if (str.equals("<\\colorN>"))
		{
			token = TokenType.COLORNUMBEREND;
		}
		else if (str.equals(ExprTags.ampersand))
		{
			token = TokenType.CURRENTPOS;
		}
		else
		{
			token = TokenType.DEFAULT;
		}
		return token;
	}
}
