/*
 * Turns TheoremKind values into translated descriptions and joins them into hint text.
 * buildHintText has the same layout as HintFactory.createHint, but it returns the string without
 * creating a Hint. describeTheorem is the single point where each kind gets its text.
 */
package app.math.units;

import i18n.Messages;

public abstract class TheoremText {

	/**
	 * A null argument throws NullPointerException at the switch, because a switch on an enum
	 * cannot take null.
	 */
	public static String describeTheorem(TheoremKind t) {
		switch (t) {
		case PythagoreanTheorem:
			return Messages.translate("Twierdzenie Pitagorasa");
		// Only the word is translated; the angle suffix is appended unchanged.
		case HalfEquilateralTriangle:
			return Messages.translate("Trójkąt") + " 30-60-90";
		case HalfSquareTriangle:
			return Messages.translate("Trójkąt") + " 45-45-90";
		case IsoscelesTriangle:
			return Messages.translate("Trójkąt równoramienny");
		case TrigonometricFunction:
			return Messages.translate("Funkcje trygonometryczne");
		case DiagonalsInParallelogramAreBisectProperty:
			return Messages.translate("Przekątne w równoległoboku dzielą się na połowy");
		case MediansInTriangleDivisionProperty:
			return Messages.translate("Środkowe trójkąta przecinają się w jednym punkcie, który dzieli każdą z nich w stosunku 2:1");
		case HeightsInTriangularPyramidDivisionProperty:
			return Messages.translate("Spodek wysokości ostrosłupa prawidłowego trójkątnego dzieli wysokości podstawy w stosunku 2:1");
		case DiagonalsInRhombusBisectsOppositeAnglesProperty:
			return Messages.translate("Przekątne w rombie dzielą kąty na połowy, czyli pokrywają się z ich dwusiecznymi");
		case DiagonalsInRhombusArePerpendicularAndBisectProperty:
			return Messages.translate("Przekątne w rombie są do siebie prostopadłe i dzielą się na połowy");
		case CosineTheorem:
			return Messages.translate("Twierdzenie cosinusów");
		case DistanceBeetweenTwoPoints:
			return Messages.translate("Odległość między dwoma punktami");
		// Each of the twelve constants has a case, so null comes back only for a constant that has
		// no case; string concatenation in buildHintText would then print "null".
		default:
			return null;
		}
	}
	
	
	public static String buildHintText(String extenstion, TheoremKind... t) {
		StringBuilder builder = new StringBuilder();
		// Example: two kinds with a null extension give the header, two lines each starting "\n -
		// ", then "\n" and the default phrase.
		if (t.length == 1) {
			builder.append(Messages.translate("Korzystając z "));
			builder.append(" '" + describeTheorem(t[0]) + "' ");
			// An empty extension is treated like null and replaced by the translated default
			// phrase.
			if (extenstion != null && !extenstion.isEmpty()) {
				builder.append(extenstion);
			} else {
				builder.append(Messages.translate("otrzymujemy wzór"));
			}
		} else {
			builder.append(Messages.translate("Korzystając z: "));
			for (int i = 0; i < t.length; i++) {
				builder.append("\n - " + describeTheorem(t[i]));
			}
			if (extenstion != null && !extenstion.isEmpty()) {
				builder.append("\n" + extenstion);
			} else {
				builder.append("\n" + Messages.translate("otrzymujemy wzór"));
			}
		}
		return builder.toString();
	}
	
	public static String buildDefaultHintText(TheoremKind... t) {
		return buildHintText(null, t);
	}
}
