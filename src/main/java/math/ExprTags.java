/*
 * Holds the tag strings and symbols that formula nodes emit as flat string sequences, plus static
 * helpers that wrap such sequences in those tags. The wrap methods copy their input into a new
 * list between opening and closing markers and return a fresh array. addColorTags and addPowerTags
 * instead change the list they are given in place. PiTerm.getChildren adds a base symbol, then
 * calls addPowerTags and then addColorTags, so the color markers enclose the power and root
 * markers.
 */
package math;

import app.formula.PlotColor;
import java.util.ArrayList;
import i18n.Messages;

public abstract class ExprTags {

	public static String fractionStart = "<fraction>";
	public static String fractionNumStart = "<fractionN>";
	public static String fractionEnd = "<\\fraction>";
	public static String counterStart = "<counter>";
	public static String counterEnd = "<\\counter>";
	public static String denominatorStart = "<denominator>";
	public static String denominatorEnd = "<\\denominator>";
	
	public static String sqrtStart = "<sqrt>";
	public static String sqrtEnd = "<\\sqrt>";
	public static String sqrtPowStart = "<sqrtPow>";
	public static String sqrtPowEnd = "<\\sqrtPowEnd>";
	public static String powStart = "<pow>";
	public static String powEnd = "<\\pow>";

	public static String ampersand = "&";
    
    public static String piSymbol = "\u03C0";
    public static String kSymbol = "k";
    public static String timesSymbol = "\u00D7";
	public static String dotSymbol = "\u22C5";
	public static String doubleMinus = "--";
    public static String crossSymbol = "\u00D7";

    // trig function names
    public static String sinName = Messages.getString("sin");
    public static String cosName = Messages.getString("cos");
    public static String tgName = Messages.getString("tg");
    public static String ctgName = Messages.getString("ctg");
    public static String ARCSIN = Messages.getString("arcsin");
    public static String ARCCOS = Messages.getString("arccos");
    public static String ARCTAN = Messages.getString("arctg");

	// subscript tags
	
	public static String subStart = "<sub>";
	public static String subEnd = "<\\sub>";

	/**
	 * Inserts at index 0 in reverse order, so the list ends up starting with <color>, <colorN>,
	 * the color number, <\colorN>. The closing tag goes at the end, wrapping whatever the list
	 * already held.
	 */
	// The same tags under the names that some formula classes use.
	public static String PI = piSymbol;
	public static String pi = piSymbol;
	public static String FRACTION = fractionStart;
	public static String FRACTION_END = fractionEnd;
	public static String NUMERATOR = counterStart;
	public static String NUMERATOR_END = counterEnd;
	public static String DENOMINATOR = denominatorStart;
	public static String DENOMINATOR_END = denominatorEnd;
	public static String ROOT = sqrtStart;
	public static String ROOT_END = sqrtEnd;
	public static String ROOT_INDEX = sqrtPowStart;
	public static String ROOT_INDEX_END = sqrtPowEnd;
	public static String cubeRootPowStart = sqrtPowStart;
	public static String cubeRootPowEnd = sqrtPowEnd;
	public static String POWER = powStart;
	public static String POWER_START = powStart;
	public static String POWER_END = powEnd;
	/**
	 * These aliases copy the references held when class initialisation reaches them, which is
	 * after sinName, cosName and tgName are set. Assigning a new value to sinName later leaves SIN
	 * unchanged.
	 */
	public static String SIN = sinName;
	public static String COS = cosName;
	public static String TG = tgName;

	public static String[] absolute(String[] str) {
		return wrapAbsolute(str);
	}

	public static String[] absoluteValue(String[] str) {
		return wrapAbsolute(str);
	}

	public static String[] fraction(String[] numStrings, String[] denomStrings) {
		return wrapFraction(numStrings, denomStrings);
	}

	/**
	 * Unlike wrapColor, this returns nothing. Example: the list [π] with color 3 becomes [<color>,
	 * <colorN>, 3, <\colorN>, π, <\color>].
	 */
	public static void addColorTags(PlotColor colorInfo, ArrayList aStrings) {
		aStrings.add(0, "<\\colorN>");
		aStrings.add(0, Integer.toString(colorInfo.getColor()));
		aStrings.add(0, "<colorN>");
		aStrings.add(0, "<color>");
		aStrings.add("<\\color>");
	}
	
	
	/**
	 * Builds a new array with the same marker layout as addColorTags and leaves aStrings
	 * untouched; an empty input yields only the five markers.
	 */
	public static String[] wrapColor(PlotColor color, String[] aStrings) {
		ArrayList tmp = new ArrayList();
		tmp.add("<color>");
		tmp.add("<colorN>");
		tmp.add(Integer.toString(color.getColor()));
		tmp.add("<\\colorN>");
		for (int i = 0;  i <= aStrings.length - 1; ++i)
			tmp.add(aStrings[i]);
		tmp.add("<\\color>");
		String newStrings[] = new String[tmp.size()];
		tmp.toArray(newStrings);
		return newStrings;
		
	}
	
	/**
	 * The numerator goes between the counter tags. Example: [1] over [2] gives the eight entries
	 * [<fraction>, <counter>, 1, <\counter>, <denominator>, 2, <\denominator>, <\fraction>].
	 */
	public static String[] wrapFraction(String numStrings[], String denomStrings[]) {
		ArrayList tmp = new ArrayList();

		tmp.add(fractionStart);
		tmp.add(counterStart);
		for (int i = 0;  i <= numStrings.length - 1; ++i)
			tmp.add(numStrings[i]);
		tmp.add(counterEnd);
		tmp.add(denominatorStart);
		for (int i = 0;  i <= denomStrings.length - 1; ++i) 
			tmp.add(denomStrings[i]);
		tmp.add(denominatorEnd);
		tmp.add(fractionEnd);
		
		String newStrings[] = new String[tmp.size()];
		tmp.toArray(newStrings);
		return newStrings;		
	}
	
	/**
	 * Uses plain vertical bars rather than tags, so [x] becomes [|, x, |].
	 */
	public static String[] wrapAbsolute(String str[]) {
		
		ArrayList tmp = new ArrayList();
		tmp.add("|");
		for (int i = 0;  i <= str.length - 1; ++i) 
			tmp.add(str[i]);
		tmp.add("|");
		String newStrings[] = new String[tmp.size()];
		tmp.toArray(newStrings);
		
		return newStrings;
	}

	/**
	 * Reads the node's fraction as an exponent. A positive numerator over a denominator above 1
	 * becomes a root around the whole existing list; any other exponent except exactly 1/1 becomes
	 * a trailing power. Example 2/3 on [π]: [<sqrt>, <sqrtPow>, 3, <\sqrtPowEnd>, π, <pow>, 2,
	 * <\pow>, <\sqrt>]. For 1/2 both the index and the power are omitted, leaving [<sqrt>, π,
	 * <\sqrt>].
	 */
	public static void addPowerTags(MathNode mn, ArrayList list) {
		
		Fraction frac = mn.getFraction();

		String numStr, denomStr;
		
		if (frac.getDenominator() > 1 && frac.getNumerator() > 0)  { // have a root
			if (frac.getNumerator() != 1) {
				list.add(powStart);
				numStr = Long.toString(frac.getNumerator());
				list.add(numStr);
				list.add(powEnd);
			}
			if (frac.getDenominator() != 2)  {
				// Inserted at index 0 in reverse order so the index reads <sqrtPow>, digits,
				// closing tag; the <sqrt> inserted next lands in front of all of them.
				list.add(0, sqrtPowEnd);
				denomStr = Long.toString(frac.getDenominator());	
				list.add(0, denomStr);
				list.add(0, sqrtPowStart);
			}
			list.add(0, sqrtStart);
			list.add(sqrtEnd);
		} else if (frac.getDenominator() != 1 || frac.getNumerator() != 1){
				list.add(powStart);
	    		if (frac.toDouble() < 0) {
	    			String negStr = "-";
	    			list.add(negStr);
	    		}
				if (frac.getDenominator() != 1) {
					list.add(fractionStart);
					list.add(counterStart);
					numStr = Long.toString(MathUtils.abs(frac.getNumerator()));
					list.add(numStr);
					list.add(counterEnd);
					list.add(denominatorStart);
					denomStr = Long.toString(MathUtils.abs(frac.getDenominator()));
					list.add(denomStr);
					list.add(denominatorEnd);
					list.add(fractionEnd);
				} else {
					numStr = Long.toString(MathUtils.abs(frac.getNumerator()));
					list.add(numStr);
				}
				list.add(powEnd);	
		}
	}
}
