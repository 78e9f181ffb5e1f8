/*
 * Maps a category to its translated name, translating on each call. All, Ads, Sale, Theorems and
 * ImageRecognition fall to the default and give null.
 */
package app.settings;

import i18n.Messages;

public abstract class CategoryNames {

    public static String nameOf(Category category) {
        // Switching on a null enum throws NullPointerException, so callers must pass a category.
        switch (category) {
            case GeometrySolver:
                return Messages.translate("Geometria");
            case QuadraticFunction:
                return Messages.translate("Funkcja kwadratowa");
            case Sequences:
                return Messages.translate("Ciągi matematyczne");
            case Equations:
                return Messages.translate("Układ równań");
            case LinearFunction:
                return Messages.translate("Funkcja liniowa");
            case Algebra:
                return Messages.translate("Algebra");
            case AnalyticGeometry:
                return Messages.translate("Wektory");
            case CircleEquation:
                return Messages.translate("Równanie okręgu");
            case Unit:
                return Messages.translate("Jednostki");
            case EquationsAndInequations:
                return Messages.translate("Równania i nierówności");
            case CoordinateSystem:
                return Messages.translate("Geometria analityczna");
            default:
                return null;
        }
    }
}
