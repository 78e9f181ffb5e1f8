/*
 * Builds the in-app release-notes list as one flat, newest-first sequence. Each VersionHeaderItem
 * is followed by the DefaultInfoItem rows for that version, so grouping is purely positional: a
 * row belongs to the nearest header above it. Every title and description goes through
 * Messages.translate while the list is built, and the static AppConfig.product and
 * AppConfig.isProAppAvailable values are read at the same moment to decide which rows appear and
 * what flag they carry. Nothing is cached, so a caller that needs text in a new language, or after
 * a config change, must call buildChangelog again.
 */
package app.changelog;

import java.util.ArrayList;
import java.util.List;

import app.info.DefaultInfoItem;
import app.info.ItemCategory;
import app.info.VersionHeaderItem;
import i18n.Messages;
import app.promo.AppConfig;
import app.settings.Category;

/**
 * Declared abstract although it has no abstract members; it only carries the static factory below,
 * so no instance is needed to use it.
 */
public abstract class ChangelogItems {

    /**
     * Builds a changelog
     *
     * @return List of changes and new features added in next versions
     */
    public static List buildChangelog() {

        // With the raw List type, callers receive elements as Object and must check or cast each
        // one themselves, because VersionHeaderItem and DefaultInfoItem objects are mixed in this
        // one list.
        List changelog = new ArrayList<>();

        //Weź tutaj pod uwagę AppConfig.isProAppAvailable i AppConfig.productFamilyIdentifier

        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.35"));
        // Each DefaultInfoItem takes a translated title, an ItemCategory, a Boolean flag, an int
        // from Category.X.ordinal(), and a description that is either null or translated parts
        // joined with ", ". Because the int is an ordinal, inserting or reordering constants in
        // Category shifts the number stored for any constant declared after the change. A new
        // release goes above the 2.35 header so the descending order holds.
        changelog.add(new DefaultInfoItem(Messages.translate("Geometria analityczna"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.CoordinateSystem.ordinal(), Messages.translate("Wzajemne położenie okręgu i prostej") + ", " + Messages.translate("Wzajemne położenie dwóch okręgów") + ", " + Messages.translate("Wzajemne położenie okręgu i punktu")));

        // Only the word is translated; a space and the literal version number are appended, so the
        // number reads the same in every language, e.g. the translated word followed by " 2.34".
        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.34"));
        changelog.add(new DefaultInfoItem(Messages.translate("Geometria analityczna"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.CoordinateSystem.ordinal(), Messages.translate("Okrąg o promieniu i dwóch punktach") + ", " + Messages.translate("Symetria okręgu względem punktu") + ", " + Messages.translate("Symetria okręgu względem prostej")));

        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.33"));
        changelog.add(new DefaultInfoItem(Messages.translate("Geometria analityczna"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.CoordinateSystem.ordinal(), Messages.translate("Okrąg")));
        // A null description gives a title-only row. This same row, with identical arguments,
        // recurs under many versions, so the list holds such duplicates, one per version that adds
        // it.
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.32"));
        changelog.add(new DefaultInfoItem(Messages.translate("Geometria analityczna"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.CoordinateSystem.ordinal(), Messages.translate("Położenie punktu względem prostej") + ", " + Messages.translate("Położenie prostej względem prostej") + ", " + Messages.translate("Położenie trzech punktów względem siebie")));

        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.31"));
        changelog.add(new DefaultInfoItem(Messages.translate("Geometria analityczna"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.CoordinateSystem.ordinal(), Messages.translate("Dwusieczna kąta") + ", " + Messages.translate("Odległość między prostymi") + ", " + Messages.translate("Kąt") + ", " + Messages.translate("Dwusieczna kąta między prostymi")));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        // Under this header a Category.All build gets three rows and any other build gets two.
        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.30"));
        // The geometry features for this version are listed only when AppConfig.product is
        // Category.All. In any other build the 2.30 header is still added, followed only by the
        // look and bug-fix rows.
        if (AppConfig.product == Category.All) {
            // The seven translated parts are joined with ", "; adding a part needs both its
            // translate call and the separator, or two names run together.
            changelog.add(new DefaultInfoItem(Messages.translate("Geometria analityczna"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.CoordinateSystem.ordinal(), Messages.translate("Odległość punktu od prostej") + ", " + Messages.translate("Dwie proste") + ", " + Messages.translate("Odcinek") + ", " + Messages.translate("Symetria osiowa") + ", " + Messages.translate("Przesunięcie o wektor") + ", " + Messages.translate("Symetria środkowa") + ", " + Messages.translate("Symetria prostej względem punktu")));
        }
        // Uses the same title key as the 2.01 row further down, but that row passes
        // AppConfig.isProAppAvailable as the flag where this one passes Boolean.TRUE.
        changelog.add(new DefaultInfoItem(Messages.translate("Nowy wygląd aplikacji"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), null));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.27"));
        changelog.add(new DefaultInfoItem(Messages.translate("Ciemny motyw"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), null));
        // The first key carries a trailing space, and "I, " is appended untranslated. The result
        // is the translated "Odcinek " text, then "I, ", then the translated "Odcinek II" text;
        // only the last part is looked up as a whole key.
        changelog.add(new DefaultInfoItem(Messages.translate("Trójkąt prostokątny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Odcinek ") + "I, " + Messages.translate("Odcinek II")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.26"));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        // Version numbers are plain literals and skip values, with 2.26 followed by 2.21. Nothing
        // checks their order, so the descending sequence is kept only by the order of these add
        // calls.
        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.21"));
        changelog.add(new DefaultInfoItem(Messages.translate("Deltoid"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Stożek ścięty"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Graniastosłup prawidłowy trójkątny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.20"));
        changelog.add(new DefaultInfoItem(Messages.translate("Trapez"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Trapez prostokątny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Trapez równoramienny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.19"));
        changelog.add(new DefaultInfoItem(Messages.translate("Romb"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Równoległobok"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu") + ", " + Messages.translate("Kąt między przekątnymi")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.18"));
        // "Trójkąt" appears again under 2.14 with another description; titles are not unique
        // across the list, and the same title can sit under several headers.
        changelog.add(new DefaultInfoItem(Messages.translate("Trójkąt"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.17"));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.16"));
        changelog.add(new DefaultInfoItem(Messages.translate("Czworościan foremny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Promień kuli wpisanej") + ", " + Messages.translate("Promień kuli opisanej") + ", " + Messages.translate("Objętość kuli wpisanej") + ", " + Messages.translate("Objętość kuli opisanej")));
        changelog.add(new DefaultInfoItem(Messages.translate("Sześcian"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Objętość kuli wpisanej") + ", " + Messages.translate("Objętość kuli opisanej")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.15"));
        changelog.add(new DefaultInfoItem(Messages.translate("Okrąg"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Ostrosłup prawidłowy trójkątny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Ostrosłup prawidłowy sześciokątny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Ostrosłup prawidłowy czworokątny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.14"));
        // The whole string, digits and hyphens included, is looked up as one key.
        changelog.add(new DefaultInfoItem(Messages.translate("Trójkąt"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Trójkąt 45-45-90")));
        changelog.add(new DefaultInfoItem(Messages.translate("Stożek"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Rysunki w rozwiązaniu")));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.13"));
        changelog.add(new DefaultInfoItem(Messages.translate("Pierścień kołowy"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Szerokość")));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.12"));
        changelog.add(new DefaultInfoItem(Messages.translate("Trójkąt prostokątny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Środkowa przyprostokątnej") + ", " + Messages.translate("Środkowa przeciwprostokątnej")));
        changelog.add(new DefaultInfoItem(Messages.translate("Trójkąt równoramienny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Środkowe boków")));


        // This whole block runs only when AppConfig.product is Category.All, and it includes
        // the headers for 2.11 and 2.09. Builds of any other family therefore jump from 2.12
        // straight to 2.08. The first item in the block has no header of its own, so it shows up
        // under the 2.12 header.
        if (AppConfig.product == Category.All) {
            // Shares the EquationsAndInequations ordinal and the "Równanie liniowe" and "Równanie
            // kwadratowe" keys with the 2.11 row, which adds two more parts.
            changelog.add(new DefaultInfoItem(Messages.translate("Równania z parametrem"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.EquationsAndInequations.ordinal(), Messages.translate("Równanie liniowe") + ", " + Messages.translate("Równanie kwadratowe")));


            changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.11"));
            changelog.add(new DefaultInfoItem(Messages.translate("Równania i nierówności"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.EquationsAndInequations.ordinal(), Messages.translate("Równanie liniowe") + ", " + Messages.translate("Równanie kwadratowe") + ", " + Messages.translate("Nierówność liniowa") + ", " + Messages.translate("Nierówność kwadratowa")));


            changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.09"));
            // The translated "Dane I" text is passed through replace(" I", ""), which strips every
            // occurrence of space followed by I, not only a trailing one. A translation "Data I"
            // gives "Data", while "X Info I" would give "Xnfo".
            changelog.add(new DefaultInfoItem(Messages.translate("Jednostki"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.Unit.ordinal(), Messages.translate("Długość, odległość") + ", " + Messages.translate("Pole powierzchni") + ", " + Messages.translate("Temperatura") + ", " + Messages.translate("Objętość") + ", " + Messages.translate("Masa") + ", " + Messages.translate("Dane I").replace(" I", "") + ", " + Messages.translate("Prędkość") + ", " + Messages.translate("Czas") + ", " + Messages.translate("Energia") + ", " + Messages.translate("Moc") + ", " + Messages.translate("Ciśnienie")));

            // These two rows pass Boolean.FALSE as the flag and share the title key "Postać
            // dowolna"; they differ only by Category ordinal and description, and both exist only
            // in a Category.All build.
            changelog.add(new DefaultInfoItem(Messages.translate("Postać dowolna"), ItemCategory.ApplicationFeature, Boolean.FALSE, Category.LinearFunction.ordinal(), Messages.translate("Funkcja liniowa")));
            changelog.add(new DefaultInfoItem(Messages.translate("Postać dowolna"), ItemCategory.ApplicationFeature, Boolean.FALSE, Category.QuadraticFunction.ordinal(), Messages.translate("Funkcja kwadratowa")));
        }


        // In any build whose product is not Category.All, this header comes straight after the
        // 2.12 section, because the block above adds 2.11 and 2.09 only for Category.All.
        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.08"));
        changelog.add(new DefaultInfoItem(Messages.translate("Warstwa kulista"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Pas sferyczny") + ", " + Messages.translate("Pole pasa sferycznego")));
        // ApplicationLook rows use Category.All.ordinal(); this one, like the "Poprawki" rows, has
        // a null description.
        changelog.add(new DefaultInfoItem(Messages.translate("Szybka zmiana parametrów w rozwiązaniu"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.07"));
        changelog.add(new DefaultInfoItem(Messages.translate("Kula"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Pole wycinka kuli") + ", " + Messages.translate("Objętość wycinka kuli") + ", " + Messages.translate("Promień podstawy odcinka kuli") + ", " + Messages.translate("Wysokość odcinka kuli") + ", " + Messages.translate("Pole odcinka kuli") + ", " + Messages.translate("Objętość odcinka kuli") + ", " + Messages.translate("Pole czaszy kuli")));
        changelog.add(new DefaultInfoItem(Messages.translate("Pierścień kołowy"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Kąt środkowy") + ", " + Messages.translate("Pole wycinka") + ", " + Messages.translate("Obwód wycinka")));
        // This is the only row in this version that passes Boolean.FALSE as the flag.
        changelog.add(new DefaultInfoItem(Messages.translate("Kulisty klin"), ItemCategory.ApplicationFeature, Boolean.FALSE, Category.GeometrySolver.ordinal(), Messages.translate("Pole") + ", " + Messages.translate("Objętość") + ", " + Messages.translate("Pole części sfery")));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.05"));
        changelog.add(new DefaultInfoItem(Messages.translate("Szybki tutorial"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.04"));
        // Both branches add a row with the same title, category, flag and ordinal, so exactly one
        // row is added either way. Only the description differs: two joined translated parts for
        // Category.All, and the translated "Geometria" alone otherwise.
        if (AppConfig.product == Category.All) {
            changelog.add(new DefaultInfoItem(Messages.translate("Kategorie parametrów"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), Messages.translate("Geometria") + ", " + Messages.translate("Układ równań")));
        } else {
            changelog.add(new DefaultInfoItem(Messages.translate("Kategorie parametrów"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), Messages.translate("Geometria")));
        }
        changelog.add(new DefaultInfoItem(Messages.translate("Lista ulubionych"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), null));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.03"));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), null));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 2.01"));
        // Without Category.All, the 2.01 section starts directly with the "Twierdzenie cosinusów"
        // row.
        if (AppConfig.product == Category.All) {
            // From here down, many rows pass AppConfig.isProAppAvailable instead of a constant.
            // Their flag is whatever that static holds when buildChangelog runs, and a later
            // change to it does not reach a list already built.
            changelog.add(new DefaultInfoItem(Messages.translate("Równanie okręgu"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.CircleEquation.ordinal(), Messages.translate("Środek okręgu") + ", " + Messages.translate("Promień") + ", " + Messages.translate("Średnica") + ", " + Messages.translate("Styczna do okręgu")));
        }
        changelog.add(new DefaultInfoItem(Messages.translate("Twierdzenie cosinusów"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.GeometrySolver.ordinal(), null));
        changelog.add(new DefaultInfoItem(Messages.translate("Twierdzenie sinusów"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.GeometrySolver.ordinal(), null));
        changelog.add(new DefaultInfoItem(Messages.translate("Nowy wygląd aplikacji"), ItemCategory.ApplicationLook, AppConfig.isProAppAvailable, Category.All.ordinal(), Messages.translate("Optymalizacja aplikacji") + ", " + Messages.translate("Redukcja rozmiaru")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 1.17"));
        // Seven translated parts are joined with ", " into a single description string.
        changelog.add(new DefaultInfoItem(Messages.translate("Beczka"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.GeometrySolver.ordinal(), Messages.translate("Promień podstawy") + ", " + Messages.translate("Promień w najszerszym punkcie") + ", " + Messages.translate("Średnica podstawy") + ", " + Messages.translate("Średnica w najszerszym punkcie") + ", " + Messages.translate("Wysokość") + ", " + Messages.translate("Objętość, gdy łuk jest fragmentem elipsy") + ", " + Messages.translate("Objętość, gdy łuk jest fragmentem paraboli")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 1.14"));
        changelog.add(new DefaultInfoItem(Messages.translate("Okrąg"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.GeometrySolver.ordinal(), Messages.translate("Cięciwa") + ", " + Messages.translate("Odległość między środkiem okręgu a cięciwą")));
        // Unlike the "Poprawki" rows in newer versions, which pass null, this one carries a
        // description; the same row is repeated under 1.13 and 1.12.
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), Messages.translate("Ikonki figur")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 1.13"));
        // The first three rows of this version take their flag from AppConfig.isProAppAvailable,
        // and the next three pass Boolean.TRUE. When that static is false, rows sharing the
        // description key "Obwód podstawy" therefore carry different flags.
        changelog.add(new DefaultInfoItem(Messages.translate("Graniastosłup prawidłowy trójkątny"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.GeometrySolver.ordinal(), Messages.translate("Obwód podstawy")));
        changelog.add(new DefaultInfoItem(Messages.translate("Ostrosłup prawidłowy czworokątny"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.GeometrySolver.ordinal(), Messages.translate("Obwód podstawy")));
        changelog.add(new DefaultInfoItem(Messages.translate("Ostrosłup prawidłowy trójkątny"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.GeometrySolver.ordinal(), Messages.translate("Obwód podstawy")));
        changelog.add(new DefaultInfoItem(Messages.translate("Sześcian"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Obwód podstawy")));
        changelog.add(new DefaultInfoItem(Messages.translate("Czworościan foremny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Obwód podstawy")));
        changelog.add(new DefaultInfoItem(Messages.translate("Graniastosłup prawidłowy czworokątny"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.GeometrySolver.ordinal(), Messages.translate("Obwód podstawy")));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), Messages.translate("Ikonki figur")));


        changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 1.12"));
        changelog.add(new DefaultInfoItem(Messages.translate("Graniastosłup trójkątny"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.GeometrySolver.ordinal(), Messages.translate("Krawędź podstawy") + ", " + Messages.translate("Wysokość") + ", " + Messages.translate("Objętość") + ", " + Messages.translate("Pole powierzchni") + ", " + Messages.translate("Pole podstawy") + ", " + Messages.translate("Pole powierzchni bocznej") + ", " + Messages.translate("Wysokość podstawy")));


        // Appears under the 1.12 header only for Category.All. It uses the AnalyticGeometry
        // ordinal, not the CoordinateSystem ordinal used by the newer rows titled "Geometria
        // analityczna".
        if (AppConfig.product == Category.All) {
            changelog.add(new DefaultInfoItem(Messages.translate("Wektory"), ItemCategory.ApplicationFeature, Boolean.TRUE, Category.AnalyticGeometry.ordinal(), Messages.translate("Długość wektora") + ", " + Messages.translate("Suma i różnica") + ", " + Messages.translate("Iloczyn skalarny") + ", " + Messages.translate("Zaawansowane")));
        }
        // These rows appear in every build and follow the vectors row when it is present.
        changelog.add(new DefaultInfoItem(Messages.translate("Wyniki jako liczby dziesiętne"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), null));
        changelog.add(new DefaultInfoItem(Messages.translate("Klawiatura"), ItemCategory.ApplicationLook, Boolean.TRUE, Category.All.ordinal(), Messages.translate("Nowa opcja 1/x na klawiaturze") + ", " + Messages.translate("Nowa opcja stałej k na klawiaturze (dostępna dla niektórych figur")));
        changelog.add(new DefaultInfoItem(Messages.translate("Poprawki"), ItemCategory.BugFix, Boolean.TRUE, Category.All.ordinal(), Messages.translate("Ikonki figur")));


        // The 1.11 header sits inside the condition together with its only row. Other builds
        // therefore end the list with the 1.12 section and never show an empty header.
        if (AppConfig.product == Category.All) {
            changelog.add(new VersionHeaderItem(Messages.translate("Wersja") + " 1.11"));
            changelog.add(new DefaultInfoItem(Messages.translate("Algebra"), ItemCategory.ApplicationFeature, AppConfig.isProAppAvailable, Category.Algebra.ordinal(), Messages.translate("Największy wspólny dzielnik") + ", " + Messages.translate("Najmniejsza wspólna wielokrotność")));
        }

        // Returns a new ArrayList on every call, so changes a caller makes to it do not affect
        // later calls.
        return changelog;

    }
}
