/*
 * Builds a menu group of coordinate-geometry constructions, all under the CoordinateSystem
 * category, whose entries carry localized titles, descriptions and search keywords. The
 * constructor hands a list to the base group, and init() appends to the inherited items list four
 * sections in turn, each a header entry followed by its construction entries. Each construction
 * entry is built the same way: an id from a ConstructionType ordinal, localized title and
 * description through Messages, an icon, an rgb value, the category ordinal, a Boolean flag and a
 * raw key string, then the shared category name and any keywords. getId and isSelectable both
 * answer for the same CoordinateSystem category that every entry carries.
 */
package app.geometry.menu;

import android.graphics.Color;

import search.BaseGroup;
import search.Item;

import java.util.List;

import app.settings.AppSettings;
import app.settings.Category;
import app.settings.CategoryFilter;
import app.settings.CategoryNames;
import geometry2.ConstructionType;
import i18n.Messages;
import graphics.Icons;

/**
 * A group for a single category; its content comes only from what init() appends to the list
 * handed to the constructor.
 */
public class ToolMenu extends BaseGroup {
    /**
     * The list goes straight to the base constructor; no entries are added here, only in init().
     */
    public ToolMenu(List<Item> items) {
        super(items);
    }

    @Override
    public int getId() {
        // The id is the ordinal of Category.CoordinateSystem, the same value each entry in init()
        // passes as its category argument, so reordering the Category enum shifts both together.
        return Category.CoordinateSystem.ordinal();
    }

    @Override
    public boolean isSelectable() {
        // The filter is fetched on every call rather than stored, so the result follows the
        // current settings, whereas init() reads it once when building entries.
        CategoryFilter filter = AppSettings.getCategoryFilter();
        return filter.accepts(Category.CoordinateSystem);
    }

    /**
     * Appends to the inherited items list and never clears it, so each run adds the full set of
     * headers and entries again after whatever the list already holds.
     */
    @Override
    protected void init() {
        CategoryFilter filter = AppSettings.getCategoryFilter();
        // Captured once per init() run. Entries built with !selectedByDefault get false when the
        // filter accepts CoordinateSystem and true when it does not; entries built with
        // Boolean.FALSE get false whatever the filter says. A later change to the filter does not
        // alter entries already built.
        boolean selectedByDefault = filter.accepts(Category.CoordinateSystem);
        // One name shared by every construction entry through setName; the header entries made
        // with the two-argument constructor are not given it.
        String name = CategoryNames.nameOf(Category.CoordinateSystem);

        // Header of the first section: a two-argument Item holding only a localized title and an
        // rgb value. All eight entries up to the next header reuse exactly this rgb, so changing
        // it here means changing it in each of them too.
        items.add(new Item(Messages.getString("Punkty i proste"), Color.rgb(0x89, 0x2A, 0x81)));
        {
            // Constructor arguments in order: ConstructionType ordinal as id, localized title,
            // localized description built by joining messages with ", ", null, icon, rgb, category
            // ordinal, Boolean flag, and the raw key string, which here equals the title's message
            // key. The same shape repeats for every entry below.
            Item item = new Item(ConstructionType.DistanceFromPointToLine.ordinal(), Messages.getString("Odległość punktu od prostej"), Messages.getString("Prosta") + ", " + Messages.getString("Punkt") + ", " + Messages.getString("Odległość"), null, Icons.distanceFromPointToLine, Color.rgb(0x89, 0x2A, 0x81), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Odległość punktu od prostej");
            item.setName(name);
            // Keywords are localized one at a time and kept apart from the joined description
            // string above; here the title and each of the three description parts are repeated as
            // separate keywords.
            item.addKeyword(Messages.getString("Odległość punktu od prostej"));
            item.addKeyword(Messages.getString("Prosta"));
            item.addKeyword(Messages.getString("Punkt"));
            item.addKeyword(Messages.getString("Odległość"));
            items.add(item);
        }
        {
            // The description lists Prosta, Punkt przecięcia and Kąt między prostymi; the keywords
            // below repeat the title and those three parts in a different order.
            Item item = new Item(ConstructionType.TwoLines.ordinal(), Messages.getString("Dwie proste"), Messages.getString("Prosta") + ", " + Messages.getString("Punkt przecięcia") + ", " + Messages.getString("Kąt między prostymi"), null, Icons.twoLines, Color.rgb(0x89, 0x2A, 0x81), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Dwie proste");
            item.setName(name);
            item.addKeyword(Messages.getString("Dwie proste"));
            item.addKeyword(Messages.getString("Punkt przecięcia"));
            item.addKeyword(Messages.getString("Kąt między prostymi"));
            item.addKeyword(Messages.getString("Prosta"));
            items.add(item);
        }
        {
            // Unlike its neighbours this entry gets no addKeyword calls, so besides its name it
            // carries only its title and its two-part description.
            Item item = new Item(ConstructionType.TwoLinesDistance.ordinal(), Messages.getString("Odległość między prostymi"), Messages.getString("Proste") + ", " + Messages.getString("Odległość"), null, Icons.twoLinesDistance, Color.rgb(0x89, 0x2A, 0x81), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Odległość między prostymi");
            item.setName(name);
            items.add(item);
        }
        {
            // First entry built with !selectedByDefault, so its flag is false when the filter read
            // in init() accepts CoordinateSystem and true otherwise; the same holds for the next
            // entry.
            Item item = new Item(ConstructionType.Segment.ordinal(), Messages.getString("Odcinek"), Messages.getString("Środek odcinka") + ", " + Messages.getString("Długość odcinka") + ", " + Messages.getString("Symetralna odcinka") + ", " + Messages.getString("Odcinek o określonej długości"), null, Icons.segment, Color.rgb(0x89, 0x2A, 0x81), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Odcinek");
            item.setName(name);
            item.addKeyword(Messages.getString("Odcinek"));
            item.addKeyword(Messages.getString("Środek odcinka"));
            item.addKeyword(Messages.getString("Długość odcinka"));
            item.addKeyword(Messages.getString("Symetralna odcinka"));
            item.addKeyword(Messages.getString("Odcinek o określonej długości"));
            items.add(item);
        }
        {
            // The title message, the key string and the first keyword are all "Dwa punkty" and
            // the id is TwoPoints. Search by keyword, lookup by key and the displayed title all
            // follow "Dwa punkty".
            Item item = new Item(ConstructionType.TwoPoints.ordinal(), Messages.getString("Dwa punkty"), Messages.getString("Prosta przez dwa punkty") + ", " + Messages.getString("Prosta prostopadła") + ", " + Messages.getString("Prosta równoległa") + ", " + Messages.getString("Odległość punktu od prostej") + ", " + Messages.getString("Symetralna"), null, Icons.twoPoints, Color.rgb(0x89, 0x2A, 0x81), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Dwa punkty");
            item.setName(name);
            item.addKeyword(Messages.getString("Dwa punkty"));
            item.addKeyword(Messages.getString("Prosta przez dwa punkty"));
            item.addKeyword(Messages.getString("Prosta prostopadła"));
            item.addKeyword(Messages.getString("Prosta równoległa"));
            item.addKeyword(Messages.getString("Odległość punktu od prostej"));
            item.addKeyword(Messages.getString("Symetralna"));
            // The last three keywords go beyond the joined description. "Odległość punktu od
            // prostej" is also a keyword of the DistanceFromPointToLine entry, so that phrase is
            // attached to both entries.
            item.addKeyword(Messages.getString("Prosta symetralna"));
            item.addKeyword(Messages.getString("Prosta równoległa przechodząca przez punkt"));
            item.addKeyword(Messages.getString("Prosta prostopadła przechodząca przez punkt"));
            items.add(item);
        }
        {
            // The description here is one localized sentence rather than a comma-joined list, and
            // the two keywords are question phrases; the title itself is not added as a keyword.
            Item item = new Item(ConstructionType.PointLineLocation.ordinal(), Messages.getString("Położenie punktu względem prostej"), Messages.getString("Określa czy punkt leży na prostej czy poza nią."), null, Icons.pointLineLocation, Color.rgb(0x89, 0x2A, 0x81), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Położenie punktu względem prostej");
            item.setName(name);
            item.addKeyword(Messages.getString("Czy punkt leży na prostej?"));
            item.addKeyword(Messages.getString("Czy punkt leży poza prostą?"));
            items.add(item);
        }
        {
            Item item = new Item(ConstructionType.LineLineLocation.ordinal(), Messages.getString("Położenie prostej względem prostej"), Messages.getString("Określa czy prosta jest równoległa, prostopadła czy przecina drugą prostą"), null, Icons.lineLineLocation, Color.rgb(0x89, 0x2A, 0x81), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Położenie prostej względem prostej");
            // Sets a second, shorter localized title alongside the constructor title; the raw key
            // string still matches the longer constructor title.
            item.setCustomTitle(Messages.getString("Położenie prostych"));
            item.setName(name);
            item.addKeyword(Messages.getString("Czy proste są prostopadłe?"));
            item.addKeyword(Messages.getString("Czy proste są równoległe?"));
            item.addKeyword(Messages.getString("Czy proste się przecinają?"));
            item.addKeyword(Messages.getString("Czy proste się pokrywają?"));
            items.add(item);
        }
        {
            Item item = new Item(ConstructionType.ThreePointsLocation.ordinal(), Messages.getString("Położenie trzech punktów względem siebie"), Messages.getString("Określa czy punkty leżą na jednej prostej"), null, Icons.threePointsLocation, Color.rgb(0x89, 0x2A, 0x81), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Położenie trzech punktów względem siebie");
            // Same pattern as the entry above: a shorter custom title beside the longer
            // constructor title, and a single question phrase as the only keyword.
            item.setCustomTitle(Messages.getString("Położenie punktów"));
            item.setName(name);
            item.addKeyword(Messages.getString("Czy punkty leżą na jednej prostej?"));
            items.add(item);
        }

        // Header of the second section with its own rgb. The six entries after it share that rgb,
        // and so do the three circle transformations placed later under the Okrąg header.
        items.add(new Item(Messages.getString("Przekształcenia"), Color.rgb(0xE8, 0x4E, 0x0F)));
        {
            Item item = new Item(ConstructionType.ReflectPointAboutLine.ordinal(), Messages.getString("Symetria osiowa"), Messages.getString("Punkt") + ", " + Messages.getString("Prosta do symetrii"), null, Icons.reflectPointAboutLine, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Symetria osiowa");
            item.setName(name);
            item.addKeyword(Messages.getString("Symetria osiowa"));
            item.addKeyword(Messages.getString("Prosta do symetrii"));
            items.add(item);
        }
        {
            // The description is just the message "Dwa punkty", the same message used as the
            // TwoPoints entry title in the first section.
            Item item = new Item(ConstructionType.ReflectPointAboutPoint.ordinal(), Messages.getString("Symetria środkowa"), Messages.getString("Dwa punkty"), null, Icons.reflectPointAboutPoint, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Symetria środkowa");
            item.setName(name);
            item.addKeyword(Messages.getString("Symetria środkowa"));
            items.add(item);
        }
        {
            Item item = new Item(ConstructionType.TranslatePointByVector.ordinal(), Messages.getString("Przesunięcie o wektor"), Messages.getString("Punkt") + ", " + Messages.getString("Wektor"), null, Icons.translatePointByVector, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Przesunięcie o wektor");
            item.setName(name);
            item.addKeyword(Messages.getString("Przesunięcie o wektor"));
            item.addKeyword(Messages.getString("Wektor"));
            items.add(item);
        }
        {
            // The three line transformations from here on use !selectedByDefault, while the three
            // point transformations above use Boolean.FALSE.
            Item item = new Item(ConstructionType.ReflectLineAboutLine.ordinal(), Messages.getString("Symetria prostej względem drugiej prostej"), Messages.getString("Prosta") + ", " + Messages.getString("Prosta do symetrii"), null, Icons.reflectLineAboutLine, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Symetria prostej względem drugiej prostej");
            item.setName(name);
            item.addKeyword(Messages.getString("Symetria prostej względem drugiej prostej"));
            item.addKeyword(Messages.getString("Prosta do symetrii"));
            items.add(item);
        }
        {
            Item item = new Item(ConstructionType.ReflectLineAboutPoint.ordinal(), Messages.getString("Symetria prostej względem punktu"), Messages.getString("Prosta") + ", " + Messages.getString("Punkt do symetrii"), null, Icons.reflectLineAboutPoint, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Symetria prostej względem punktu");
            item.setName(name);
            item.addKeyword(Messages.getString("Symetria prostej względem punktu"));
            item.addKeyword(Messages.getString("Punkt do symetrii"));
            items.add(item);
        }
        {
            Item item = new Item(ConstructionType.TranslateLineByVector.ordinal(), Messages.getString("Przesunięcie prostej o wektor"), Messages.getString("Prosta") + ", " + Messages.getString("Wektor"), null, Icons.translateLineByVector, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Przesunięcie prostej o wektor");
            item.setName(name);
            item.addKeyword(Messages.getString("Przesunięcie prostej o wektor"));
            item.addKeyword(Messages.getString("Wektor"));
            items.add(item);
        }

        // Header of the third section. The four circle constructions and the three location checks
        // after it share this rgb; the last three entries of the section use the second section's
        // rgb instead.
        items.add(new Item(Messages.getString("Okrąg"), Color.rgb(0xB5, 0x1E, 0x1E)));
        {
            // Each of the four circle constructions adds the same five keywords; "Obwód" appears
            // in every one of their descriptions but is not among those keywords.
            Item item = new Item(ConstructionType.CircleByMiddlePointAndPoint.ordinal(), Messages.getString("Okrąg o środku i punkcie"), Messages.getString("Równanie okręgu na podstawie środka i punktu na okręgu") + ", " + Messages.getString("Promień okręgu") + ", " + Messages.getString("Średnica") + ", " + Messages.getString("Pole") + ", " + Messages.getString("Obwód"), null, Icons.circleByMiddlePointAndPoint, Color.rgb(0xB5, 0x1E, 0x1E), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Okrąg o środku i punkcie");
            item.setName(name);
            item.addKeyword(Messages.getString("Okrąg"));
            item.addKeyword(Messages.getString("Równanie okręgu"));
            item.addKeyword(Messages.getString("Promień"));
            item.addKeyword(Messages.getString("Pole"));
            item.addKeyword(Messages.getString("Średnica"));
            items.add(item);
        }
        {
            // The description leaves out "Promień okręgu", unlike the other three circle entries,
            // yet the keywords still include "Promień".
            Item item = new Item(ConstructionType.CircleByMiddlePointAndRadius.ordinal(), Messages.getString("Okrąg o środku i promieniu"), Messages.getString("Równanie okręgu na podstawie środka i promienia") + ", " + Messages.getString("Średnica") + ", " + Messages.getString("Pole") + ", " + Messages.getString("Obwód"), null, Icons.circleByMiddlePointAndRadius, Color.rgb(0xB5, 0x1E, 0x1E), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Okrąg o środku i promieniu");
            item.setName(name);
            item.addKeyword(Messages.getString("Okrąg"));
            item.addKeyword(Messages.getString("Równanie okręgu"));
            item.addKeyword(Messages.getString("Promień"));
            item.addKeyword(Messages.getString("Pole"));
            item.addKeyword(Messages.getString("Średnica"));
            items.add(item);
        }
        {
            Item item = new Item(ConstructionType.CircleByThreePoints.ordinal(), Messages.getString("Okrąg o trzech punktach"), Messages.getString("Równanie okręgu na podstawie trzech punktów na okręgu") + ", " + Messages.getString("Promień okręgu") + ", " + Messages.getString("Średnica") + ", " + Messages.getString("Pole") + ", " + Messages.getString("Obwód"), null, Icons.circleByThreePoints, Color.rgb(0xB5, 0x1E, 0x1E), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Okrąg o trzech punktach");
            item.setName(name);
            item.addKeyword(Messages.getString("Okrąg"));
            item.addKeyword(Messages.getString("Równanie okręgu"));
            item.addKeyword(Messages.getString("Promień"));
            item.addKeyword(Messages.getString("Pole"));
            item.addKeyword(Messages.getString("Średnica"));
            items.add(item);
        }
        {
            Item item = new Item(ConstructionType.CircleByRadiusAndTwoPoints.ordinal(), Messages.getString("Okrąg o promieniu i dwóch punktach"), Messages.getString("Równanie okręgu na podstawie promienia i dwóch punktów na okręgu") + ", " + Messages.getString("Promień okręgu") + ", " + Messages.getString("Średnica") + ", " + Messages.getString("Pole") + ", " + Messages.getString("Obwód"), null, Icons.circleByRadiusAndTwoPoints, Color.rgb(0xB5, 0x1E, 0x1E), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Okrąg o promieniu i dwóch punktach");
            item.setName(name);
            item.addKeyword(Messages.getString("Okrąg"));
            item.addKeyword(Messages.getString("Równanie okręgu"));
            item.addKeyword(Messages.getString("Promień"));
            item.addKeyword(Messages.getString("Pole"));
            item.addKeyword(Messages.getString("Średnica"));
            items.add(item);
        }
        {
            // Seven question-form keywords follow and none of them is the title; the description
            // also names Punkt styczności and Punkt przecięcia, which are not added as keywords.
            Item item = new Item(ConstructionType.TwoCirclesLocation.ordinal(), Messages.getString("Wzajemne położenie dwóch okręgów"), Messages.getString("Określa czy okręgi są styczne, rozłączne, współśrodkowe lub się przecinają") + ", " + Messages.getString("Punkt styczności") + ", " + Messages.getString("Punkt przecięcia"), null, Icons.twoCirclesLocation, Color.rgb(0xB5, 0x1E, 0x1E), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Wzajemne położenie dwóch okręgów");
            item.setName(name);
            item.addKeyword(Messages.getString("Czy okręgi są styczne?"));
            item.addKeyword(Messages.getString("Czy okręgi są styczne wewnętrznie?"));
            item.addKeyword(Messages.getString("Czy okręgi są styczne zewnętrznie?"));
            item.addKeyword(Messages.getString("Czy okręgi są rozłączne wewnętrznie?"));
            item.addKeyword(Messages.getString("Czy okręgi są rozłączne zewnętrznie?"));
            item.addKeyword(Messages.getString("Czy okręgi są współśrodkowe?"));
            item.addKeyword(Messages.getString("Czy okręgi się przecinają?"));
            items.add(item);
        }
        {
            // This and the previous entry use !selectedByDefault, while the point-location entry
            // after them uses Boolean.FALSE.
            Item item = new Item(ConstructionType.CircleLineLocation.ordinal(), Messages.getString("Wzajemne położenie okręgu i prostej"), Messages.getString("Określa czy prosta jest styczna, sieczna czy rozłączna z okręgiem") + ", " + Messages.getString("Punkt styczności") + ", " + Messages.getString("Punkt przecięcia"), null, Icons.circleLineLocation, Color.rgb(0xB5, 0x1E, 0x1E), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Wzajemne położenie okręgu i prostej");
            item.setName(name);
            item.addKeyword(Messages.getString("Czy prosta jest styczna do okręgu?"));
            item.addKeyword(Messages.getString("Czy prosta przecina okrąg?"));
            item.addKeyword(Messages.getString("Czy prosta i okrąg są rozłączne?"));
            items.add(item);
        }
        {
            // Three question keywords follow, one for each case listed in the description
            // sentence.
            Item item = new Item(ConstructionType.CirclePointLocation.ordinal(), Messages.getString("Wzajemne położenie okręgu i punktu"), Messages.getString("Określa czy punkt leży na okręgu, wewnątrz okręgu czy poza nim"), null, Icons.circlePointLocation, Color.rgb(0xB5, 0x1E, 0x1E), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Wzajemne położenie okręgu i punktu");
            item.setName(name);
            item.addKeyword(Messages.getString("Czy punkt leży na okręgu?"));
            item.addKeyword(Messages.getString("Czy punkt leży poza okręgiem?"));
            item.addKeyword(Messages.getString("Czy punkt leży wewnątrz okręgu?"));
            items.add(item);
        }
        {
            // Listed under the Okrąg header but given the rgb of the Przekształcenia header, as
            // are the next two entries, so a change to that header's rgb should reach these as
            // well. The title is not added as a keyword.
            Item item = new Item(ConstructionType.ReflectCircleAboutLine.ordinal(), Messages.getString("Symetria okręgu względem prostej"), Messages.getString("Prosta") + ", " + Messages.getString("Okrąg") + ", " + Messages.getString("Prosta do symetrii"), null, Icons.reflectCircleAboutLine, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Symetria okręgu względem prostej");
            item.setName(name);
            item.addKeyword(Messages.getString("Prosta do symetrii"));
            item.addKeyword(Messages.getString("Okrąg"));
            items.add(item);
        }
        {
            // Keywords are only the description's last part and "Okrąg"; the title is not among
            // them.
            Item item = new Item(ConstructionType.ReflectCircleAboutPoint.ordinal(), Messages.getString("Symetria okręgu względem punktu"), Messages.getString("Prosta") + ", " + Messages.getString("Okrąg") + ", " + Messages.getString("Punkt do symetrii"), null, Icons.reflectCircleAboutPoint, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Symetria okręgu względem punktu");
            item.setName(name);
            item.addKeyword(Messages.getString("Punkt do symetrii"));
            item.addKeyword(Messages.getString("Okrąg"));
            items.add(item);
        }
        {
            // Last entry of the third section, again with the second section's rgb and
            // !selectedByDefault.
            Item item = new Item(ConstructionType.TranslateCircleByVector.ordinal(), Messages.getString("Przesunięcie okręgu o wektor"), Messages.getString("Okrąg") + ", " + Messages.getString("Wektor"), null, Icons.translateCircleByVector, Color.rgb(0xE8, 0x4E, 0x0F), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Przesunięcie okręgu o wektor");
            item.setName(name);
            item.addKeyword(Messages.getString("Wektor"));
            item.addKeyword(Messages.getString("Okrąg"));
            items.add(item);
        }

        // Header of the fourth section with its own rgb, shared by all three entries after it.
        items.add(new Item(Messages.getString("Kąty"), Color.rgb(0x00, 0xA0, 0xDB)));
        {
            // The custom title is the same message as the constructor title, and the entry adds no
            // keywords.
            Item item = new Item(ConstructionType.AngleBisector.ordinal(), Messages.getString("Dwusieczna kąta"), Messages.getString("Dwusieczna kąta na podstawie trzech punktów"), null, Icons.angleBisector, Color.rgb(0x00, 0xA0, 0xDB), Category.CoordinateSystem.ordinal(), Boolean.FALSE, "Dwusieczna kąta");
            item.setCustomTitle(Messages.getString("Dwusieczna kąta"));
            item.setName(name);
            items.add(item);
        }
        {
            // The key string is "Dwusieczna kąta", not this entry's title message, so it shares
            // its key with the AngleBisector entry above while the ids differ. setCustomTitle is
            // called after setName here, the reverse order of the entry above, and both get the
            // same custom title.
            Item item = new Item(ConstructionType.AngleBisectorOfTwoLines.ordinal(), Messages.getString("Dwusieczna kąta między prostymi"), Messages.getString("Dwusieczna kąta między dwiema prostymi"), null, Icons.angleBisectorOfTwoLines, Color.rgb(0x00, 0xA0, 0xDB), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Dwusieczna kąta");
            item.setName(name);
            item.setCustomTitle(Messages.getString("Dwusieczna kąta"));
            items.add(item);
        }
        {
            // Final entry: title "Kąt", no keywords, and a flag from !selectedByDefault.
            Item item = new Item(ConstructionType.AngleValue.ordinal(), Messages.getString("Kąt"), Messages.getString("Wartość kąta na podstawie trzech punktów"), null, Icons.angleValue, Color.rgb(0x00, 0xA0, 0xDB), Category.CoordinateSystem.ordinal(), !selectedByDefault, "Kąt");
            item.setName(name);
            items.add(item);
        }
    }
}
