/*
 * Group for the AnalyticGeometry category whose init fills the inherited items list with eight
 * vector tools: four 2D entries, then four 3D entries, each set in the order length, sum and
 * difference, scalar product, general. Every entry is keyed by its VectorToolType ordinal, points
 * at BaseVectorTool, and carries the category ordinal and name. Each entry gets a title passed
 * through Messages.text plus a fixed literal last argument. 2D entries share one color and 3D
 * entries another.
 */
package app.vectors;

import android.graphics.Color;

import search.BaseGroup;
import search.Item;

import app.vector.BaseVectorTool;
import app.vector.VectorToolType;

import i18n.Messages;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryNames;

public class VectorOptionsProvider extends BaseGroup {
    @Override
    public int getId() {
        // The id is the enum ordinal, so reordering Category constants changes it.
        return Category.AnalyticGeometry.ordinal();
    }

    @Override
    public boolean isSelectable() {
        // Selectable exactly when the category filter accepts AnalyticGeometry, the same test init
        // stores in shouldHide.
        return AppSettings.getCategoryFilter().accepts(Category.AnalyticGeometry);
    }


    @Override
    protected void init() {
        // Worked case: if the filter accepts the category, shouldHide is true and all eight
        // boolean arguments below are false. If the filter rejects it, the scalar product and
        // general entries in both dimensions get true, while the length and sum and difference
        // entries stay false.
        boolean shouldHide = AppSettings.getCategoryFilter().accepts(Category.AnalyticGeometry);
        // Looked up once and set as the name of every entry.
        String categoryName = CategoryNames.nameOf(Category.AnalyticGeometry);

        // The subtitle joins the x and y coordinate labels, each passed through Messages.text and
        // followed by the literal " u".
        Item length2D = new Item(VectorToolType.VectorLengthTwoDimensional.ordinal(), Messages.text("Długość wektora") + " 2D", Messages.text("Współrzędna x wektora") + " u, " + Messages.text("Współrzędna y wektora") + " u", BaseVectorTool.class, -1, Color.rgb(137, 42, 129), Category.AnalyticGeometry.ordinal(), false, "Długość wektora 2D");
        length2D.setName(categoryName);
        items.add(length2D);

        // Extra keywords repeat the two operations named in the subtitle.
        Item sumAndDifference2D = new Item(VectorToolType.VectorSumAndDifferenceTwoDimensional.ordinal(), Messages.text("Suma i różnica") + " 2D", Messages.text("Suma wektorów") + ", " + Messages.text("Różnica wektorów"), BaseVectorTool.class, -1, Color.rgb(137, 42, 129), Category.AnalyticGeometry.ordinal(), Boolean.valueOf(false), "Suma i różnica 2D");
        sumAndDifference2D.addKeyword(Messages.text("Suma wektorów"));
        sumAndDifference2D.addKeyword(Messages.text("Różnica wektorów"));
        sumAndDifference2D.setName(categoryName);
        items.add(sumAndDifference2D);

        // Keywords are the two subtitle parts, each passed through Messages.text on its own.
        Item scalarProduct2D = new Item(VectorToolType.VectorScalarProductTwoDimensional.ordinal(), Messages.text("Iloczyn skalarny") + " 2D", Messages.text("Długość wektora") + " u, " + Messages.text("Kąt między wektorami"), BaseVectorTool.class, -1, Color.rgb(137, 42, 129), Category.AnalyticGeometry.ordinal(), !shouldHide, "Iloczyn skalarny 2D");
        scalarProduct2D.addKeyword(Messages.text("Długość wektora"));
        scalarProduct2D.addKeyword(Messages.text("Kąt między wektorami"));
        scalarProduct2D.setName(categoryName);
        items.add(scalarProduct2D);

        // Keywords add sum, difference and vector product, each looked up separately.
        Item general2D = new Item(VectorToolType.VectorGeneralTwoDimensional.ordinal(), Messages.text("Zaawansowane") + " 2D", Messages.text("Suma wektorów") + ", " + Messages.text("Różnica wektorów") + ", " + Messages.text("Iloczyn skalarny") + ", " + Messages.text("Iloczyn wektorowy"), BaseVectorTool.class, -1, Color.rgb(137, 42, 129), Category.AnalyticGeometry.ordinal(), !shouldHide, "Zaawansowane 2D");
        general2D.addKeyword(Messages.text("Suma wektorów"));
        general2D.addKeyword(Messages.text("Różnica wektorów"));
        general2D.addKeyword(Messages.text("Iloczyn wektorowy"));
        general2D.setName(categoryName);
        items.add(general2D);


        // The 3D block repeats the 2D pattern, with a z coordinate in the length subtitle and the
        // color rgb(255, 105, 109) instead of rgb(137, 42, 129).
        Item length3D = new Item(VectorToolType.VectorLengthThreeDimensional.ordinal(), Messages.text("Długość wektora") + " 3D", Messages.text("Współrzędna x wektora") + " u, " + Messages.text("Współrzędna y wektora") + " u, " + Messages.text("Współrzędna z wektora") + " u", BaseVectorTool.class, -1, Color.rgb(255, 105, 109), Category.AnalyticGeometry.ordinal(), false, "Długość wektora 3D");
        length3D.setName(categoryName);
        items.add(length3D);
        Item sumAndDifference3D = new Item(VectorToolType.VectorSumAndDifferenceThreeDimensional.ordinal(), Messages.text("Suma i różnica") + " 3D", Messages.text("Suma wektorów") + ", " + Messages.text("Różnica wektorów"), BaseVectorTool.class, -1, Color.rgb(255, 105, 109), Category.AnalyticGeometry.ordinal(), Boolean.valueOf(false), "Suma i różnica 3D");
        sumAndDifference3D.addKeyword(Messages.text("Suma wektorów"));
        sumAndDifference3D.addKeyword(Messages.text("Różnica wektorów"));
        sumAndDifference3D.setName(categoryName);
        items.add(sumAndDifference3D);
        Item scalarProduct3D = new Item(VectorToolType.VectorScalarProductThreeDimensional.ordinal(), Messages.text("Iloczyn skalarny") + " 3D", Messages.text("Długość wektora") + " u, " + Messages.text("Kąt między wektorami"), BaseVectorTool.class, -1, Color.rgb(255, 105, 109), Category.AnalyticGeometry.ordinal(), !shouldHide, "Iloczyn skalarny 3D");
        scalarProduct3D.addKeyword(Messages.text("Długość wektora"));
        scalarProduct3D.addKeyword(Messages.text("Kąt między wektorami"));
        scalarProduct3D.setName(categoryName);
        items.add(scalarProduct3D);
        // The 3D general entry carries four keywords, one for each operation in its subtitle.
        Item general3D = new Item(VectorToolType.VectorGeneralThreeDimensional.ordinal(), Messages.text("Zaawansowane") + " 3D", Messages.text("Suma wektorów") + ", " + Messages.text("Różnica wektorów") + ", " + Messages.text("Iloczyn skalarny") + ", " + Messages.text("Iloczyn wektorowy"), BaseVectorTool.class, -1, Color.rgb(255, 105, 109), Category.AnalyticGeometry.ordinal(), !shouldHide, "Zaawansowane 3D");
        general3D.addKeyword(Messages.text("Iloczyn skalarny"));
        general3D.addKeyword(Messages.text("Suma wektorów"));
        general3D.addKeyword(Messages.text("Różnica wektorów"));
        general3D.addKeyword(Messages.text("Iloczyn wektorowy"));
        general3D.setName(categoryName);
        items.add(general3D);
    }
}
