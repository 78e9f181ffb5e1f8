/*
 * Builds the searchable list of geometry shape entries for the GeometrySolver category and appends
 * them, in a fixed order, to the items list inherited from BaseGroup. Each section starts with a
 * title-and-colour Item, followed by shape entries that reuse that colour, the GeometrySolver
 * ordinal and the shared ShapeView class. Each shape entry carries its ShapeType ordinal, a
 * FigureIds value and search keywords. The app-wide category filter is read when init runs, and
 * the value in selectedIndex decides whether the closing theorem section is added.
 */
package app.figures;

import android.graphics.Color;

import search.Item;

import java.util.List;

import app.triangle2.BarrelProblem;
import app.triangle2.ConeCalculator;
import app.triangle2.CuboidProblem;
import app.triangle2.HexagonPrismCalculator;
import app.triangle2.HexagonalPyramidSolver;
import app.triangle2.KiteFigure;
import app.triangle2.PentagonalPrismFigure;
import app.triangle2.DodecagonFigure;
import app.triangle2.ShapeType;
import shapes.ShapeFactorySphericalSegment;
import app.triangle2.SphericalWedge;
import app.triangle2.SquarePrismSolver;
import app.triangle2.SquarePyramidSolver;
import app.triangle2.PentagonFigure;
import app.triangle2.ThalesTheorem;
import app.triangle2.TriangleCalculator;
import app.triangle2.TriangleSolver2;
import app.triangle2.TriangularPrism;
import app.triangle2.TriangularPrismSolver;
import app.triangle2.ShapeFactoryTriangularPyramid;
import app.triangle2.TrigonometryExercise;
import app.triangle2.EllipseFigure;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryFilter;
import app.settings.CategoryNames;

import search.BaseGroup;

import i18n.Messages;
import geometry3.ShapeView;
import figure.FigureIds;

/**
 * Groups every plane figure, solid and theorem entry under the single GeometrySolver category,
 * whatever category the list was opened with.
 */
public class FigureCategoryList extends BaseGroup {
    /**
     * Passes the selected category to the superclass as its ordinal; init later turns
     * selectedIndex back into a Category with Category.values(), so the value must stay a valid
     * Category ordinal.
     */
    public FigureCategoryList(List items, Category selectedCategory) {
        super(items, selectedCategory.ordinal());
    }

    /**
     * Always reports the GeometrySolver ordinal, even when the list was built for Category.All, so
     * the group's id never depends on the constructor argument.
     */
    @Override
    public int getId() {
        return Category.GeometrySolver.ordinal();
    }

    /**
     * Reads the filter on every call instead of caching it, so a settings change is reflected the
     * next time this is asked.
     */
    @Override
    public boolean isSelectable() {
        return AppSettings.getCategoryFilter().accepts(Category.GeometrySolver);
    }

    /**
     * Appends entries to items without clearing it first, so calling init twice on the same list
     * would add every entry again. Sections come in this order: triangles, quadrilaterals, circle
     * and ellipse, polygons, solids of revolution, prisms and pyramids, with theorems added last.
     */
    @Override
    protected void init() {
        // Fetched once here, so every entry below sees the same filter state even if settings
        // change while the list is being built.
        CategoryFilter filter = AppSettings.getCategoryFilter();
        Category parent = Category.GeometrySolver;
        // Throws ArrayIndexOutOfBoundsException if selectedIndex is negative or not below the
        // number of Category constants.
        Category category = Category.values()[selectedIndex];
        // Drives the eighth Item argument of the entries that pass !wantGeometry. If the filter
        // accepts GeometrySolver, those entries get false like the rest. If it rejects it, they
        // get true while the plain entries such as Triangle or Square still get false. Thirteen
        // entries outside the Category.All block and four inside it use this flag.
        boolean wantGeometry = filter.accepts(parent);
        Item item;

        // Section heading built with the two-argument Item constructor, which takes only a
        // translated label and a colour. Unlike the later headings, it is added without a setName
        // call.
        item = new Item(Messages.translate("Trójkąty"), Color.rgb(181,30,30));
        items.add(item);

        // Computed once from the parent category and applied to every later entry through setName,
        // so all shape entries carry the category's name rather than their own title.
        String name = CategoryNames.nameOf(parent);

        // The final argument is the untranslated Polish label and does not pass through
        // Messages.translate, so it is the same in every locale. The display title in the second
        // argument is translated.
        item = new Item(ShapeType.Triangle.ordinal(), Messages.translate("Trójkąt"), null, ShapeView.class, FigureIds.triangle, Color.rgb(181,30,30), parent.ordinal(), false, "Trójkąt");
        // Keywords are translated before they are stored, so search matches them in the current
        // language. Each addKeyword call adds one more term to this entry only.
        item.addKeyword(Messages.translate("Trójkąt różnoboczny"));
        item.addKeyword(Messages.translate("Trójkąt ostrokątny"));
        item.addKeyword(Messages.translate("Trójkąt rozwartokątny"));
        item.setName(name);
        items.add(item);

        // The keyword strings below repeat on several entries, such as the square, pentagon and
        // hexagon. A search for one of them therefore matches all of those entries, not only this
        // one.
        item = new Item(ShapeType.EquilateralTriangle.ordinal(), Messages.translate("Trójkąt równoboczny"), null, ShapeView.class, FigureIds.equilateralTriangle, Color.rgb(181,30,30), parent.ordinal(), false, "Trójkąt równoboczny");
        item.addKeyword(Messages.translate("Okrąg wpisany"));
        item.addKeyword(Messages.translate("Okrąg opisany"));
        item.setName(name);
        items.add(item);

        // Here setName runs before the keywords are added. The other entries call it after, and
        // nothing here depends on that order.
        item = new Item(ShapeType.IsoscelesTriangle.ordinal(), Messages.translate("Trójkąt równoramienny"), null, ShapeView.class, FigureIds.isoscelesTriangle, Color.rgb(181,30,30), parent.ordinal(), false, "Trójkąt równoramienny");
        item.setName(name);
        item.addKeyword(Messages.translate("Środkowa boku"));
        item.addKeyword(Messages.translate("Środkowe boków"));
        items.add(item);

        item = new Item(ShapeType.RightTriangle.ordinal(), Messages.translate("Trójkąt prostokątny"), null, ShapeView.class, FigureIds.rightTriangle, Color.rgb(181,30,30), parent.ordinal(), false, "Trójkąt prostokątny");
        item.addKeyword(Messages.translate("Okrąg wpisany"));
        item.addKeyword(Messages.translate("Okrąg opisany"));
        item.addKeyword(Messages.translate("Przyprostokątna"));
        item.addKeyword(Messages.translate("Przeciwprostokątna"));
        item.addKeyword(Messages.translate("Środkowa boku"));
        item.addKeyword(Messages.translate("Środkowe boków"));
        item.addKeyword(Messages.translate("Środkowa przyprostokątnej"));
        item.addKeyword(Messages.translate("Środkowa przeciwprostokątnej"));
        item.setName(name);
        items.add(item);

        // Only the word is translated and the literal " 30-60-90" is appended afterwards. In a
        // locale where that word becomes "Triangle", the title reads "Triangle 30-60-90" while the
        // fixed last argument stays "Trójkąt 30-60-90".
        item = new Item(ShapeType.HalfEquilateralTriangle.ordinal(), Messages.translate("Trójkąt") + " 30-60-90", null, ShapeView.class, FigureIds.halfEquilateralTriangle, Color.rgb(181,30,30), parent.ordinal(), false, "Trójkąt 30-60-90");
        item.addKeyword(Messages.translate("Okrąg wpisany"));
        item.addKeyword(Messages.translate("Okrąg opisany"));
        item.addKeyword(Messages.translate("Przyprostokątna"));
        item.addKeyword(Messages.translate("Przeciwprostokątna"));
        item.setName(name);
        items.add(item);

        // Color.parseColor reads a six-digit hex string as an opaque colour and throws
        // IllegalArgumentException on malformed input. The entries below use rgb(232,78,15), so
        // this heading's colour differs from that of its entries.
        item = new Item(Messages.translate("Czworokąty"), Color.parseColor("#FFAB40"));
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Square.ordinal(), Messages.translate("Kwadrat"), null, ShapeView.class, FigureIds.square, Color.rgb(232,78,15), parent.ordinal(), false, "Kwadrat");
        item.addKeyword(Messages.translate("Okrąg wpisany"));
        item.addKeyword(Messages.translate("Okrąg opisany"));
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Rectangle.ordinal(), Messages.translate("Prostokąt"), null, ShapeView.class, FigureIds.rectangle, Color.rgb(232,78,15), parent.ordinal(), false, "Prostokąt");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Rhombus.ordinal(), Messages.translate("Romb"), null, ShapeView.class, FigureIds.rhombus, Color.rgb(232,78,15), parent.ordinal(), false, "Romb");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Parallelogram.ordinal(), Messages.translate("Równoległobok"), null, ShapeView.class, FigureIds.parallelogram, Color.rgb(232,78,15), parent.ordinal(), false, "Równoległobok");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Trapezoid.ordinal(), Messages.translate("Trapez"), null, ShapeView.class, FigureIds.trapezoid, Color.rgb(232,78,15), parent.ordinal(), false, "Trapez");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.RightTrapezoid.ordinal(), Messages.translate("Trapez prostokątny"), null, ShapeView.class, FigureIds.rightTrapezoid, Color.rgb(232,78,15), parent.ordinal(), false, "Trapez prostokątny");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.IsoscelesTrapezoid.ordinal(), Messages.translate("Trapez równoramienny"), null, ShapeView.class, FigureIds.isoscelesTrapezoid, Color.rgb(232,78,15), parent.ordinal(), false, "Trapez równoramienny");
        item.setName(name);
        items.add(item);

        // The kite's display title comes from KiteFigure.getTitle5() and not from
        // Messages.translate, so a change to that method changes this label.
        item = new Item(ShapeType.Kite.ordinal(), KiteFigure.getTitle5(), null, ShapeView.class, FigureIds.kite, Color.rgb(232,78,15), parent.ordinal(), false, "Deltoid");
        item.setName(name);
        items.add(item);

        // Heading for the circle, annulus and ellipse entries, which all share rgb(137,42,129).
        item = new Item(Messages.translate("Okrąg i elipsa"), Color.rgb(137,42,129));
        item.setName(name);
        items.add(item);

        // Carries the most keywords in its section, so searches for arc, chord, sector or segment
        // terms all lead to this circle entry.
        item = new Item(ShapeType.Circle.ordinal(), Messages.translate("Okrąg"), null, ShapeView.class, FigureIds.circle, Color.rgb(137,42,129), parent.ordinal(), false, "Okrąg");
        item.addKeyword(Messages.translate("Długość łuku"));
        item.addKeyword(Messages.translate("Pole wycinka koła"));
        item.addKeyword(Messages.translate("Pole odcinka koła"));
        item.addKeyword(Messages.translate("Cięciwa"));
        item.addKeyword(Messages.translate("Kąt środkowy"));
        item.addKeyword(Messages.translate("Wycinek koła"));
        item.addKeyword(Messages.translate("Odcinek koła"));
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Annulus.ordinal(), Messages.translate("Pierścień kołowy"), null, ShapeView.class, FigureIds.annulus, Color.rgb(137,42,129), parent.ordinal(), false, "Pierścień kołowy");
        item.addKeyword(Messages.translate("Kąt środkowy"));
        item.addKeyword(Messages.translate("Szerokość"));
        item.addKeyword(Messages.translate("Pole wycinka"));
        item.addKeyword(Messages.translate("Obwód wycinka"));
        item.addKeyword(Messages.translate("Wycinek pierścienia"));
        item.setName(name);
        items.add(item);

        // Display title taken from EllipseFigure.ellipseTitle(), with "Elipsa" kept as the fixed
        // label.
        item = new Item(ShapeType.Ellipse.ordinal(), EllipseFigure.ellipseTitle(), null, ShapeView.class, FigureIds.ellipse, Color.rgb(137,42,129), parent.ordinal(), false, "Elipsa");
        item.setName(name);
        items.add(item);

        // Heading for the regular polygons, whose entries reuse rgb(55,214,179).
        item = new Item(Messages.translate("Wielokąty"), Color.rgb(55,214,179));
        item.setName(name);
        items.add(item);

        // The pentagon entry takes its title from PentagonFigure.localizedTitle(). Changing what that
        // method returns also changes the label shown here.
        item = new Item(ShapeType.Pentagon.ordinal(), PentagonFigure.localizedTitle(), null, ShapeView.class, FigureIds.pentagon, Color.rgb(55,214,179), parent.ordinal(), false, "Pięciokąt");
        item.addKeyword(Messages.translate("Okrąg wpisany"));
        item.addKeyword(Messages.translate("Okrąg opisany"));
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Hexagon.ordinal(), Messages.translate("Sześciokąt foremny"), null, ShapeView.class, FigureIds.hexagon, Color.rgb(55,214,179), parent.ordinal(), false, "Sześciokąt foremny");
        item.addKeyword(Messages.translate("Okrąg wpisany"));
        item.addKeyword(Messages.translate("Okrąg opisany"));
        item.setName(name);
        items.add(item);

        // First entry to pass !wantGeometry, so its flag follows the category filter. Its title
        // comes from TriangleCalculator.getName(), while the fixed label is "Ośmiokąt foremny".
        item = new Item(ShapeType.Octagon.ordinal(), TriangleCalculator.getName(), null, ShapeView.class, FigureIds.octagon, Color.rgb(55,214,179), parent.ordinal(), !wantGeometry, "Ośmiokąt foremny");
        item.addKeyword(Messages.translate("Okrąg wpisany"));
        item.addKeyword(Messages.translate("Okrąg opisany"));
        item.setName(name);
        items.add(item);

        // Like the octagon, its flag follows the filter and its title comes from another class,
        // DodecagonFigure.defaultTitle().
        item = new Item(ShapeType.Dodecagon.ordinal(), DodecagonFigure.defaultTitle(), null, ShapeView.class, FigureIds.dodecagon, Color.rgb(55,214,179), parent.ordinal(), !wantGeometry, "Dwunastokąt foremny");
        item.addKeyword(Messages.translate("Okrąg wpisany"));
        item.addKeyword(Messages.translate("Okrąg opisany"));
        item.setName(name);
        items.add(item);

        // Heading for the solids of revolution, whose entries all use rgb(0,160,219).
        item = new Item(Messages.translate("Bryły obrotowe"), Color.rgb(0,160,219));
        item.setName(name);
        items.add(item);

        // The sphere entry's flag is fixed at false, while the wedge and segment entries after it
        // depend on the filter.
        item = new Item(ShapeType.Sphere.ordinal(), Messages.translate("Kula"), null, ShapeView.class, FigureIds.sphere, Color.rgb(0,160,219), parent.ordinal(), false, "Kula");
        item.addKeyword(Messages.translate("Wycinek kuli"));
        item.addKeyword(Messages.translate("Odcinek kuli"));
        item.addKeyword(Messages.translate("Czasza kuli"));
        item.addKeyword(Messages.translate("Pole wycinka kuli"));
        item.addKeyword(Messages.translate("Objętość wycinka kuli"));
        item.addKeyword(Messages.translate("Promień podstawy odcinka kuli"));
        item.addKeyword(Messages.translate("Pole odcinka kuli"));
        item.addKeyword(Messages.translate("Objętość odcinka kuli"));
        item.addKeyword(Messages.translate("Pole czaszy kuli"));
        item.setName(name);
        items.add(item);

        // Title from SphericalWedge.getTitle7(), and its flag follows the filter.
        item = new Item(ShapeType.SphericalWedge.ordinal(), SphericalWedge.getTitle7(), null, ShapeView.class, FigureIds.sphericalWedge, Color.rgb(0,160,219), parent.ordinal(), !wantGeometry, "Kulisty klin");
        item.addKeyword(Messages.translate("Część sfery"));
        item.addKeyword(Messages.translate("Pole części sfery"));
        item.setName(name);
        items.add(item);

        // ShapeFactorySphericalSegment comes from the shapes package, while the other title
        // providers come from app.triangle2. Its flag follows the filter.
        item = new Item(ShapeType.SphericalSegment.ordinal(), ShapeFactorySphericalSegment.getTitle6(), null, ShapeView.class, FigureIds.sphericalSegment, Color.rgb(0,160,219), parent.ordinal(), !wantGeometry, "Warstwa kulista");
        item.addKeyword(Messages.translate("Pas sferyczny"));
        item.addKeyword(Messages.translate("Pole pasa sferycznego"));
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Cylinder.ordinal(), Messages.translate("Walec"), null, ShapeView.class, FigureIds.cylinder, Color.rgb(0,160,219), parent.ordinal(), false, "Walec");
        item.setName(name);
        items.add(item);

        // Title from BarrelProblem.barrelTitle(), and its flag follows the filter.
        item = new Item(ShapeType.Barrel.ordinal(), BarrelProblem.barrelTitle(), null, ShapeView.class, FigureIds.barrel, Color.rgb(0,160,219), parent.ordinal(), !wantGeometry, "Beczka");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Cone.ordinal(), Messages.translate("Stożek"), null, ShapeView.class, FigureIds.cone, Color.rgb(0,160,219), parent.ordinal(), false, "Stożek");
        item.setName(name);
        items.add(item);

        // Truncated cone: title from ConeCalculator.getTitle2(), and its flag follows the filter.
        // The plain cone before it has a fixed false flag.
        item = new Item(ShapeType.TruncatedCone.ordinal(), ConeCalculator.getTitle2(), null, ShapeView.class, FigureIds.truncatedCone, Color.rgb(0,160,219), parent.ordinal(), !wantGeometry, "Stożek ścięty");
        item.setName(name);
        items.add(item);

        // Heading for the prisms, whose entries all use rgb(0,111,87).
        item = new Item(Messages.translate("Graniastosłupy"), Color.rgb(0,111,87));
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Cube.ordinal(), Messages.translate("Sześcian"), null, ShapeView.class, FigureIds.cube, Color.rgb(0,111,87), parent.ordinal(), false, "Sześcian");
        item.addKeyword(Messages.translate("Kula wpisana"));
        item.addKeyword(Messages.translate("Kula opisana"));
        item.addKeyword(Messages.translate("Objętość kuli wpisanej"));
        item.addKeyword(Messages.translate("Objętość kuli opisanej"));
        item.setName(name);
        items.add(item);

        // The square prism and cuboid pass false, while the triangular, pentagonal and hexagonal
        // prisms below pass !wantGeometry.
        item = new Item(ShapeType.SquarePrism.ordinal(), SquarePrismSolver.shortTitle(), null, ShapeView.class, FigureIds.squarePrism, Color.rgb(0,111,87), parent.ordinal(), false, "Graniastosłup prawidłowy czworokątny");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Cuboid.ordinal(), CuboidProblem.defaultTitle(), null, ShapeView.class, FigureIds.cuboid, Color.rgb(0,111,87), parent.ordinal(), false, "Prostopadłościan");
        item.setName(name);
        items.add(item);

        // Regular triangular prism, distinct from the irregular one added next with
        // FigureIds.irregularTriangularPrism.
        item = new Item(ShapeType.TriangularPrism.ordinal(), TriangularPrismSolver.getDefaultTitle(), null, ShapeView.class, FigureIds.triangularPrism, Color.rgb(0,111,87), parent.ordinal(), !wantGeometry, "Graniastosłup prawidłowy trójkątny");
        item.setName(name);
        items.add(item);

        // Uses the ShapeType constant UnregularTriangularPrism as it is spelled there, paired with
        // FigureIds.irregularTriangularPrism.
        item = new Item(ShapeType.UnregularTriangularPrism.ordinal(), TriangularPrism.getTitle4(), null, ShapeView.class, FigureIds.irregularTriangularPrism, Color.rgb(0,111,87), parent.ordinal(), !wantGeometry, "Graniastosłup trójkątny");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.PentagonalPrism.ordinal(), PentagonalPrismFigure.getShortName(), null, ShapeView.class, FigureIds.pentagonalPrism, Color.rgb(0,111,87), parent.ordinal(), !wantGeometry, "Graniastosłup prawidłowy pięciokątny");
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.HexagonPrism.ordinal(), HexagonPrismCalculator.getShortTitle(), null, ShapeView.class, FigureIds.hexagonPrism, Color.rgb(0,111,87), parent.ordinal(), !wantGeometry, "Graniastosłup prawidłowy sześciokątny");
        item.setName(name);
        items.add(item);

        // Heading for the pyramids, whose entries all use rgb(255,105,109).
        item = new Item(Messages.translate("Ostrosłupy"), Color.rgb(255,105,109));
        item.setName(name);
        items.add(item);

        item = new Item(ShapeType.Tetrahedron.ordinal(), Messages.translate("Czworościan foremny"), null, ShapeView.class, FigureIds.tetrahedron, Color.rgb(255,105,109), parent.ordinal(), false, "Czworościan foremny");
        item.addKeyword(Messages.translate("Promień kuli wpisanej"));
        item.addKeyword(Messages.translate("Promień kuli opisanej"));
        item.addKeyword(Messages.translate("Objętość kuli wpisanej"));
        item.addKeyword(Messages.translate("Objętość kuli opisanej"));
        item.setName(name);
        items.add(item);

        // Title from SquarePyramidSolver.displayName(), and its flag follows the filter.
        item = new Item(ShapeType.SquarePyramid.ordinal(), SquarePyramidSolver.displayName(), null, ShapeView.class, FigureIds.squarePyramid, Color.rgb(255,105,109), parent.ordinal(), !wantGeometry, "Ostrosłup prawidłowy czworokątny");
        item.setName(name);
        items.add(item);

        // Reuses FigureIds.tetrahedron, so this entry and the tetrahedron entry share a figure id
        // while keeping different ShapeType ordinals.
        item = new Item(ShapeType.TriangularPyramid.ordinal(), ShapeFactoryTriangularPyramid.getTitle8(), null, ShapeView.class, FigureIds.tetrahedron, Color.rgb(255,105,109), parent.ordinal(), !wantGeometry, "Ostrosłup prawidłowy trójkątny");
        item.setName(name);
        items.add(item);

        // Last pyramid entry and the last one added for every category. Anything after it is added
        // only for Category.All.
        item = new Item(ShapeType.HexagonPyramid.ordinal(), HexagonalPyramidSolver.hexagonalPyramidTitle(), null, ShapeView.class, FigureIds.hexagonPyramid, Color.rgb(255,105,109), parent.ordinal(), !wantGeometry, "Ostrosłup prawidłowy sześciokątny");
        item.setName(name);
        items.add(item);

        // The theorem entries are only listed in the combined view
        if (category == Category.All) {
            // With any category other than All, neither this heading nor the five entries below
            // are added.
            item = new Item(Messages.translate("Pozostałe"), Color.rgb(239,181,22));
            item.setName(name);
            items.add(item);

            // The Pythagorean entry passes false, while the four later theorem entries pass
            // !wantGeometry.
            item = new Item(ShapeType.PythagoreanTheorem.ordinal(), Messages.translate("Twierdzenie Pitagorasa"), null, ShapeView.class, FigureIds.pythagoreanTheorem, Color.rgb(239,181,22), parent.ordinal(), false, "Twierdzenie Pitagorasa");
            item.addKeyword(Messages.translate("Przyprostokątna"));
            item.addKeyword(Messages.translate("Przeciwprostokątna"));
            item.setName(name);
            items.add(item);

            // Title from ThalesTheorem.defaultTitle(), and the entry uses its own
            // FigureIds.thalesTheorem.
            item = new Item(ShapeType.ThalesTheorem.ordinal(), ThalesTheorem.defaultTitle(), null, ShapeView.class, FigureIds.thalesTheorem, Color.rgb(239,181,22), parent.ordinal(), !wantGeometry, "Twierdzenie Talesa");
            item.setName(name);
            items.add(item);

            // Shares FigureIds.pythagoreanTheorem with the Pythagorean, cosine and sine entries.
            // They are told apart by their ShapeType ordinals.
            item = new Item(ShapeType.Trigonometry.ordinal(), TrigonometryExercise.titleText(), null, ShapeView.class, FigureIds.pythagoreanTheorem, Color.rgb(239,181,22), parent.ordinal(), !wantGeometry, "Trygonometria");
            item.setName(name);
            items.add(item);

            // The title comes from TriangleSolver2.typeName given the same ShapeType that supplies
            // the id, so the label follows that method's mapping for CosineTheorem.
            item = new Item(ShapeType.CosineTheorem.ordinal(), TriangleSolver2.typeName(ShapeType.CosineTheorem), null, ShapeView.class, FigureIds.pythagoreanTheorem, Color.rgb(239,181,22), parent.ordinal(), !wantGeometry, "Twierdzenie cosinusów");
            item.setName(name);
            items.add(item);

            // Same pattern as the cosine entry, with SineTheorem used for both the ordinal and the
            // typeName lookup.
            item = new Item(ShapeType.SineTheorem.ordinal(), TriangleSolver2.typeName(ShapeType.SineTheorem), null, ShapeView.class, FigureIds.pythagoreanTheorem, Color.rgb(239,181,22), parent.ordinal(), !wantGeometry, "Twierdzenie sinusów");
            item.setName(name);
            items.add(item);
        }
    }
}
