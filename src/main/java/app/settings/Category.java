/*
 * Lists the app's subject categories. Each category carries an optional product id given to its
 * constructor, plus a display name and an English name assigned in the static block. The static
 * block runs once, after every constant has been created. Its translations use the language active
 * at that moment. getDisplayName passes the stored value through the translator again at each
 * call. No names are assigned for ImageRecognition, so its fields stay null.
 */
package app.settings;

import i18n.Messages;

public enum Category {

    All("mathstepbystep_all"),
    Ads("mathstepbystep_ad_removal"),
    GeometrySolver("mathstepbystep_geometry"),
    QuadraticFunction("mathstepbystep_quadratic"),
    Sequences(null),
    Equations("mathstepbystep_linearequation"),
    LinearFunction("mathstepbystep_linearfunction"),
    Algebra(null),
    AnalyticGeometry("mathstepbystep_vectors"),
    CircleEquation(null),
    Sale("sale"),
    Unit(null),
    EquationsAndInequations(null),
    CoordinateSystem(null),
    Theorems("mathstepbystep_teorems"),
    ImageRecognition(null);

    Category(String productId) {
        this.productId = productId;
    }

    /**
     * Null for constants built with null, such as Sequences or Unit.
     */
    private String productId = null;

    public String getProductId() {
        return productId;
    }

    private String displayName = null;

    /**
     * The stored value is often already translated; it is translated again here at call time.
     */
    public String getDisplayName() {
        return Messages.translate(displayName);
    }

    private String englishName = null;

    public String getEnglishName() {
        return englishName;
    }

    static {
        // Runs once when the enum class is initialised, after all constants exist; All gets empty
        // names.
        All.displayName = "";
        Ads.displayName = "mathstepbystep_ad_removal";
        GeometrySolver.displayName = Messages.translate("Geometria");
        QuadraticFunction.displayName = Messages.translate("Funkcja kwadratowa");
        Sequences.displayName = Messages.translate("Ciągi matematyczne");
        Equations.displayName = Messages.translate("Układ równań");
        LinearFunction.displayName = Messages.translate("Funkcja liniowa");
        Algebra.displayName = Messages.translate("Algebra");
        AnalyticGeometry.displayName = Messages.translate("Wektory");
        CircleEquation.displayName = Messages.translate("Równanie okręgu");
        Unit.displayName = Messages.translate("Jednostki");
        Sale.displayName = Messages.translate("WYPRZEDAŻ");
        Theorems.displayName = Messages.translate("Twierdzenia");
        EquationsAndInequations.displayName = Messages.translate("Równania i nierówności");
        CoordinateSystem.displayName = Messages.translate("Geometria analityczna");

        All.englishName = "";
        Ads.englishName = "Ads";
        GeometrySolver.englishName = "Geometry";
        QuadraticFunction.englishName = "Quadratic function";
        Sequences.englishName = "Sequences";
        Equations.englishName = "Equations";
        LinearFunction.englishName = "Linear function";
        Algebra.englishName = "Algebra";
        AnalyticGeometry.englishName = "Analytic geometry";
        CircleEquation.englishName = "Circle equation";
        Unit.englishName = "Unit";
        CoordinateSystem.englishName = "CoordinateSystem";
        Sale.englishName = Messages.translate("WYPRZEDAŻ");
        EquationsAndInequations.englishName = "EquationsAndInequations";
        Theorems.englishName = "Twierdzenia";
    }
}
