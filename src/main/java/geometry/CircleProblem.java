/*
 * Describes a circle problem for a formula display. It supplies translated descriptive labels and
 * a symbol and color table for every circle-related quantity, both keyed by GeometryProperty
 * ordinal. It also builds step formulas as FormatState objects through ExpressionFormatter: the
 * general form, the radius, the center coordinates, the standard form and the equation with a
 * point substituted. Every builder adds tokens bound to property ordinals of the ArgumentTable
 * held in model, then passes an optional map from ordinal to MathNode so that chosen slots receive
 * given values; the short variants pass nulls. The overridden index lookups turn a composite
 * property (a point, a line, the shift vector) into the ordinals of its parts, and the builders
 * rely on getFirstComponent and getSecondComponent for that. The constructor has to set model
 * before initialize runs, since initialize writes the Root0 entry into it and creates the x and y
 * parameter slots read by the getters.
 */
package geometry;

import app.formula.ArgumentSlot;
import app.formula.ArgumentTable;
import app.formula.FormatState;
import app.formula.PlotColor;
import i18n.Messages;
import java.util.HashMap;
import java.util.LinkedHashMap;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan;
import math.MathNode;

/**
 * Holds the shared ArgumentTable in the inherited model field; every builder creates a new
 * ExpressionFormatter over that same table, so all formulas draw their symbols and colors from one
 * place.
 */
public class CircleProblem extends EquationFormatter {

    /** Wielkość literowa */
    private String yLabel = Messages.translate("y");
    /**
     * Field initializers run before the constructor body, so both labels are already translated
     * when initialize copies them into the x and y parameter slots.
     */
    private String xLabel = Messages.translate("x");

    /** Parametr przechowujący nazwy szukanych współrzędnych x */
    private ArgumentSlot xParam;

    /** Parametr przechowujący nazwy szukanych współrzędnych y */
    private ArgumentSlot yParam;

    /**
     * Stores the parameter table and the label map in inherited fields and only then calls
     * initialize; the order matters because initialize dereferences model to write the Root0
     * entry.
     */
    public CircleProblem(ArgumentTable t, LinkedHashMap figureLabels) {
        this.model = t;
        this.cache = figureLabels;
        initialize();  
    }
    
    /**
     * Maps each GeometryProperty ordinal to a translated readable name. LinkedHashMap keeps
     * insertion order, so any iteration over the result follows the order of the put calls below.
     * Point and vector entries append their letter outside translate, so only the phrase is looked
     * up; the PointBX entry is the translated phrase followed by " B".
     */
    public static LinkedHashMap buildLabels() {     
        LinkedHashMap map = new LinkedHashMap();
        
        map.put(GeometryProperty.CoefficientA.ordinal(), Messages.translate("Współrzędna x środka okręgu"));
        map.put(GeometryProperty.CoefficientB.ordinal(), Messages.translate("Współrzędna y środka okręgu"));
        map.put(GeometryProperty.Radius.ordinal(), Messages.translate("Promień"));
        map.put(GeometryProperty.PointA.ordinal(), Messages.translate("Punkt") + " A");
        map.put(GeometryProperty.PointAX.ordinal(), Messages.translate("Współrzędna x punktu") + " A");
        map.put(GeometryProperty.PointAY.ordinal(), Messages.translate("Współrzędna y punktu") + " A"); 
        map.put(GeometryProperty.PointB.ordinal(), Messages.translate("Punkt") + " B");
        map.put(GeometryProperty.PointBX.ordinal(), Messages.translate("Współrzędna x punktu") + " B");
        map.put(GeometryProperty.PointBY.ordinal(), Messages.translate("Współrzędna y punktu") + " B");
        map.put(GeometryProperty.PointC.ordinal(), Messages.translate("Punkt") + " C");
        map.put(GeometryProperty.PointCX.ordinal(), Messages.translate("Współrzędna x punktu") + " C");
        map.put(GeometryProperty.PointCY.ordinal(), Messages.translate("Współrzędna y punktu") + " C");       
        map.put(GeometryProperty.CoefficientGeneralA.ordinal(), Messages.translate("Współczynnik") + " I");
        map.put(GeometryProperty.CoefficientGeneralB.ordinal(), Messages.translate("Współczynnik") + " II");
        map.put(GeometryProperty.CoefficientGeneralC.ordinal(), Messages.translate("Współczynnik") + " III");     
        map.put(GeometryProperty.Diameter.ordinal(), Messages.translate("Średnica"));
        map.put(GeometryProperty.Area.ordinal(), Messages.translate("Pole"));
        map.put(GeometryProperty.Perimeter.ordinal(), Messages.translate("Obwód"));
         // PointX and PointY are the running variables x and y that every equation built below
         // contains.
         map.put(GeometryProperty.PointX.ordinal(), Messages.translate("Argument"));
        map.put(GeometryProperty.PointY.ordinal(), Messages.translate("Wartość"));
        map.put(GeometryProperty.MidpointFromCoefficients.ordinal(), Messages.translate("Środek okręgu") + " (a;b)");
        map.put(GeometryProperty.Midpoint.ordinal(), Messages.translate("Środek okręgu"));
        // MidpointX and CoefficientA carry the same label text; they differ only in the symbol
        // buildDefinitions gives them, x with subscript S versus a.
        map.put(GeometryProperty.MidpointX.ordinal(), Messages.translate("Współrzędna x środka okręgu")); 
        map.put(GeometryProperty.MidpointY.ordinal(), Messages.translate("Współrzędna y środka okręgu"));
        map.put(GeometryProperty.GeneralFormEquation.ordinal(), Messages.translate("Równanie okręgu w postaci ogólnej"));
        map.put(GeometryProperty.StandardFormEquation.ordinal(), Messages.translate("Równanie okręgu"));
        map.put(GeometryProperty.ReflectedStandardFormEquation.ordinal(), Messages.translate("Równanie okręgu przekształconego"));
        map.put(GeometryProperty.TangentLine.ordinal(), Messages.translate("Równanie stycznej przechodzącej przez punkt"));
        map.put(GeometryProperty.TangentLineCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy stycznej"));
        map.put(GeometryProperty.RandomLine.ordinal(), Messages.translate("Równanie prostej") + " l");
        map.put(GeometryProperty.RandomLineCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej") + " l");
        map.put(GeometryProperty.BisectorLine.ordinal(), Messages.translate("Równanie prostej do symetrii"));
        map.put(GeometryProperty.BisectorLineCoefficientA.ordinal(), Messages.translate("Współczynnik kierunkowy prostej do symetrii"));
        map.put(GeometryProperty.VectorU.ordinal(), Messages.translate("Wektor przesunięcia"));
        map.put(GeometryProperty.VectorUX.ordinal(), Messages.translate("Współrzędna x wektora") + " u");
        map.put(GeometryProperty.VectorUY.ordinal(), Messages.translate("Współrzędna y wektora") + " u");      
        map.put(GeometryProperty.DescriptiveCondition.ordinal(), Messages.translate("Wzajemne położenie"));
        map.put(GeometryProperty.RadiusOfSecondCircle.ordinal(), Messages.translate("Promień okręgu") + " II");
        map.put(GeometryProperty.DistanceBetweenTwoCenters.ordinal(), Messages.translate("Odległość między środkami okręgów"));

        return map;
    }
    
    /**
     * Tworzy domyślną tablicę parametrów.
     * @return domyślna tablica parametrów
     */
    public static ArgumentTable buildDefinitions() {
        // Each putTokensWithTransparency call binds an ordinal to the token array forming its
        // symbol and to a palette color; putLabeledTokens also attaches a hint string. Token
        // arrays may mix plain text with ExprTags markers, where subStart and subEnd enclose a
        // subscript part, as in MidpointX with S after x. Colors group the entries: orange for a,
        // b, r, r₂ and the slopes, light blue for the general-form coefficients, red for x, y and
        // the roots, blue for d, P and the perimeter, light green for the rest.
        ArgumentTable output = new ArgumentTable();
      
        output.putTokensWithTransparency(GeometryProperty.CoefficientA.ordinal(),
               new String[] { Messages.translate("a") }, ColorPalette.getOrange());
        output.putTokensWithTransparency(GeometryProperty.CoefficientB.ordinal(), 
               new String[] { Messages.translate("b") }, ColorPalette.getOrange());
        output.putTokensWithTransparency(GeometryProperty.CoefficientGeneralA.ordinal(), 
               new String[] { Messages.translate("A") }, ColorPalette.getLightBlue());
        output.putTokensWithTransparency(GeometryProperty.CoefficientGeneralB.ordinal(),
               new String[] { Messages.translate("B") }, ColorPalette.getLightBlue());
        output.putTokensWithTransparency(GeometryProperty.CoefficientGeneralC.ordinal(), 
               new String[] { Messages.translate("C") }, ColorPalette.getLightBlue());     
        output.putTokensWithTransparency(GeometryProperty.MidpointFromCoefficients.ordinal(),
               new String[] { Messages.translate("S") }, ColorPalette.getLightGreen());        
        output.putTokensWithTransparency(GeometryProperty.Radius.ordinal(), 
              new String[]{"r"}, ColorPalette.getOrange());    
        // Root0 is written again by initialize, which builds the same subscripted token from the
        // xLabel field into the table given to the constructor.
        output.putTokensWithTransparency(GeometryProperty.Root0.ordinal(), 
               new String[] { Messages.translate("x"),ExprTags.subStart,"0",ExprTags.subEnd }, ColorPalette.getRed());       
        // Root1 and Root2 carry their subscript as a single character inside one token instead of
        // subscript markers.
        output.putTokensWithTransparency(GeometryProperty.Root1.ordinal(), 
               new String[] { Messages.translate("x₁") }, ColorPalette.getRed());
        output.putTokensWithTransparency(GeometryProperty.Root2.ordinal(),
               new String[] { Messages.translate("x₂") }, ColorPalette.getRed());
        output.putTokensWithTransparency(GeometryProperty.PointX.ordinal(), 
               new String[] { Messages.translate("x") }, ColorPalette.getRed());
        output.putTokensWithTransparency(GeometryProperty.PointY.ordinal(), 
               new String[] { Messages.translate("y") }, ColorPalette.getRed());       
        output.putTokensWithTransparency(GeometryProperty.Midpoint.ordinal(), 
               new String[] { Messages.translate("S")}, ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.MidpointX.ordinal(),
                new String[] { Messages.translate("x"),
                ExprTags.subStart,"S", ExprTags.subEnd},
                ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.MidpointY.ordinal(),
                new String[] { Messages.translate("y"),
                ExprTags.subStart,"S", ExprTags.subEnd},
                ColorPalette.getLightGreen());
        // The three line properties use putLabeledTokens, whose last argument is a translated
        // prefix joined with sample line forms; TangentLine and RandomLine below repeat the same
        // hint text.
        output.putLabeledTokens(GeometryProperty.BisectorLine.ordinal(),
                new String[] { Messages.translate("m") }, 
                ColorPalette.getLightGreen(),Messages.translate("np.") + " y=ax+b, x=4, ax+by+c=0");       
        // The bisector slope is a with subscript 1, while the tangent and random line slopes both
        // reuse the plain symbol a that CoefficientA also uses.
        output.putTokensWithTransparency(GeometryProperty.BisectorLineCoefficientA.ordinal(),
               new String[] { Messages.translate("a"),ExprTags.subStart,"1", ExprTags.subEnd }, ColorPalette.getOrange());              
        output.putTokensWithTransparency(GeometryProperty.VectorU.ordinal(),
                new String[] { Messages.translate("u") }, 
                ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.VectorUX.ordinal(),
                new String[] { Messages.translate("u"),
                ExprTags.subStart,"x", ExprTags.subEnd},
                ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.VectorUY.ordinal(),
                new String[] { Messages.translate("u"),ExprTags.subStart,
                "y", ExprTags.subEnd},
                ColorPalette.getLightGreen());
      
        output.putTokensWithTransparency(GeometryProperty.RadiusOfSecondCircle.ordinal(), 
              new String[]{"r₂"}, ColorPalette.getOrange());
        
        output.putTokensWithTransparency(GeometryProperty.PointA.ordinal(),
                new String[] { Messages.translate("A") }, 
                ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.PointAX.ordinal(),
                new String[] { Messages.translate("x"),ExprTags.subStart,"A", 
                ExprTags.subEnd}, ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.PointAY.ordinal(),
                new String[] { Messages.translate("y"),
                ExprTags.subStart,"A",
                ExprTags.subEnd}, ColorPalette.getLightGreen());
        
        output.putTokensWithTransparency(GeometryProperty.PointB.ordinal(),
               new String[] { Messages.translate("B") }, 
               ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.PointBX.ordinal(),
                new String[] { Messages.translate("x"),ExprTags.subStart,"B",
                ExprTags.subEnd}, ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.PointBY.ordinal(),
                new String[] { Messages.translate("y"),ExprTags.subStart,"B",
                ExprTags.subEnd}, ColorPalette.getLightGreen());
        
        output.putTokensWithTransparency(GeometryProperty.PointC.ordinal(),
                new String[] { Messages.translate("C") }, 
                ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.PointCX.ordinal(), 
                new String[] { Messages.translate("x"),ExprTags.subStart,"C",
                ExprTags.subEnd},
                ColorPalette.getLightGreen());
        output.putTokensWithTransparency(GeometryProperty.PointCY.ordinal(),
               new String[] { Messages.translate("y"),ExprTags.subStart,"C",
               ExprTags.subEnd},
               ColorPalette.getLightGreen());
        
       // The general and standard circle equations share the symbol k; only the reflected circle
       // differs, with k'.
       output.putTokensWithTransparency(GeometryProperty.GeneralFormEquation.ordinal(), 
               new String[] { Messages.translate("k") }, ColorPalette.getLightGreen());
       output.putTokensWithTransparency(GeometryProperty.StandardFormEquation.ordinal(), 
               new String[] { Messages.translate("k") }, ColorPalette.getLightGreen());
       
      output.putTokensWithTransparency(GeometryProperty.ReflectedStandardFormEquation.ordinal(),
               new String[] { Messages.translate("k'") }, ColorPalette.getLightGreen());
      
      output.putLabeledTokens(GeometryProperty.TangentLine.ordinal(),                  
              new String[] { Messages.translate("t") }, 
              ColorPalette.getLightGreen(), Messages.translate("np.") + " y=ax+b, x=4, ax+by+c=0");
      output.putTokensWithTransparency(GeometryProperty.TangentLineCoefficientA.ordinal(),
               new String[] { Messages.translate("a") }, ColorPalette.getOrange());
      
      output.putLabeledTokens(GeometryProperty.RandomLine.ordinal(),
              new String[] { Messages.translate("l") }, 
              ColorPalette.getLightGreen(), Messages.translate("np.") + " y=ax+b, x=4, ax+by+c=0");
      output.putTokensWithTransparency(GeometryProperty.RandomLineCoefficientA.ordinal(),
               new String[] { Messages.translate("a") }, ColorPalette.getOrange());
        
      output.putTokensWithTransparency(GeometryProperty.Diameter.ordinal(), 
              new String[]{Messages.translate("d")}, ColorPalette.getBlue());    
      output.putTokensWithTransparency(GeometryProperty.Area.ordinal(), 
              new String[]{Messages.translate("P")}, ColorPalette.getBlue()); 
      output.putTokensWithTransparency(GeometryProperty.Perimeter.ordinal(), 
              new String[]{Messages.translate("Obw")}, ColorPalette.getBlue());    
      output.putTokensWithTransparency(GeometryProperty.DescriptiveCondition.ordinal(),
              new String[]{Messages.translate("Odp")}, ColorPalette.getLightGreen());    
      // DistanceBetweenTwoCenters is the ordinal getCrossTerm returns for the pair Midpoint and
      // PointB.
      output.putTokensWithTransparency(GeometryProperty.DistanceBetweenTwoCenters.ordinal(),
              new String[]{Messages.translate("|SS₂|")}, ColorPalette.getLightGreen());    

        return output;
    }
    
    
    /**
     * Buduje ogólną formułę dla postaci analitycznej z domyślnymi argumentami.
     * @return ogólna formuła
     */
    public FormatState buildDefaultGeneralFormula() {
        // Three nulls keep the override map null, so no coefficient slot is given a value.
        return buildGeneralFormula (null, null, null);
    }
    
    /**
     * Buduje  ogólną formułę dla postaci analitycznej z wybranymi argumentami.
     * @param A pierwszy współczynnik
     * @param B drugi współczynnik
     * @param C trzeci współczynnik
     * @return ogólna formuła
     */
    public FormatState buildGeneralFormula(MathNode A, MathNode B, MathNode C) {
         // Assembles x² + y² - A*x - B*y + C = 0 token by token. Each addTokenWith adds its
         // leading text and then the entry for the given ordinal in the given mode, and each
         // addSuperscript(2) puts exponent 2 on the part just before it. The minus signs before A
         // and B are literal text, so the coefficients are written as they appear in that form.
         ExpressionFormatter ef = new ExpressionFormatter(model);  
        
         ef.addTokenWith("", GeometryProperty.PointX.ordinal(),
                 FormatSpan.FormatMode.IfNotNaturalOrPI);
         ef.addSuperscript(2);
         ef.addTokenWith("+", GeometryProperty.PointY.ordinal(),
                 FormatSpan.FormatMode.IfNotNaturalOrPI);
         ef.addSuperscript(2);
         ef.addTokenWith("-", GeometryProperty.CoefficientGeneralA.ordinal(),
                 FormatSpan.FormatMode.IfNotSimpleOrRoot);
         ef.addTokenWith("*", GeometryProperty.PointX.ordinal(),
                 FormatSpan.FormatMode.IfNotSimpleOrRoot);
         ef.addTokenWith(" - ", GeometryProperty.CoefficientGeneralB.ordinal(),
                 FormatSpan.FormatMode.IfNotSimpleOrRoot);
         ef.addTokenWith("*", GeometryProperty.PointY.ordinal(),
                 FormatSpan.FormatMode.IfNotSimpleOrRoot);
         ef.addTokenWith(" + ", GeometryProperty.CoefficientGeneralC.ordinal(),
                 FormatSpan.FormatMode.IfNotSimpleOrRoot);
         ef.addToken(" = ");
         ef.addToken("0");

         // The map is created only when at least one coefficient is given and holds only the
         // non-null ones, keyed by the same ordinals the tokens were added with; passing only B
         // yields a single entry for CoefficientGeneralB and leaves A and C without override.
         HashMap overrides = null;
         if((A != null) || (B != null) || (C != null)) {
         overrides = new HashMap();
         if(A != null) {
             overrides.put(GeometryProperty.CoefficientGeneralA.ordinal(), A);
         }
         if(B != null) {
             overrides.put(GeometryProperty.CoefficientGeneralB.ordinal(), B);
         }
         if(C != null) {
             overrides.put(GeometryProperty.CoefficientGeneralC.ordinal(), C);
         }
         }

         FormatState result = ef.build(overrides);
         return result;
     }
    
    
    /**
     * Buduje formułę dla promienia koła z domyślnymi argumentami.
     * @return formuła dla promienia koła
     */
    public FormatState buildDefaultRadiusFormula() {
        // Three nulls leave the A, B and C slots without override.
        return buildRadiusFormula(null, null, null);
    }
    
    /**
     * Buduje formułę kroka obliczeń dla promieniem koła z wybranymi argumentami.
     * @param mul współczynnik A
     * @param index współczynnik B
     * @param displacement współczynnik C
     * @return formuła dla promienia okręgu
     */
    public FormatState buildRadiusFormula(MathNode mul, MathNode index,
            MathNode displacement) {
        // Assembles r = √((A/2)² + (B/2)² - C), the radius read from the form built by
        // buildGeneralFormula: completing squares in x² + y² - Ax - By + C = 0 gives (x - A/2)² +
        // (y - B/2)² = (A/2)² + (B/2)² - C. For A = 4, B = -6 and C = -3 the radicand is 4 + 9 + 3
        // = 16, so r = 4.
        ExpressionFormatter ef = new ExpressionFormatter(model);
        // The left side comes from the inherited termAt lookup for the Radius ordinal; the whole
        // right side sits between sqrtStart and sqrtEnd.
        ef.addFromToken(termAt(GeometryProperty.Radius.ordinal()));
        ef.addToken(" = ");
        ef.addToken(ExprTags.sqrtStart);
        ef.addToken("( ");
        ef.addToken(ExprTags.fractionStart);
        // The numerator holds only the A slot, with counterStart as leading text and mode
        // NotDisplay, and the denominator is the literal 2; the B fraction below repeats this
        // layout.
        ef.addTokenWith(ExprTags.counterStart,
          GeometryProperty.CoefficientGeneralA.ordinal(),
          FormatSpan.FormatMode.NotDisplay);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("2");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        ef.addToken(" )");
        ef.addSuperscript(2);
        
        ef.addToken(" + ");
        
        ef.addToken("( ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart,
                GeometryProperty.CoefficientGeneralB.ordinal(),
                FormatSpan.FormatMode.NotDisplay);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("2");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        ef.addToken(" )");
       ef.addSuperscript(2);

        
        // C is subtracted before sqrtEnd is added, which keeps it inside the radical together with
        // both squared halves.
        ef.addTokenWith(" - ", GeometryProperty.CoefficientGeneralC.ordinal(),
               FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken(ExprTags.sqrtEnd);
        
        // Parameter roles by position: mul feeds the A slot, index the B slot and displacement the
        // C slot; only non-null ones enter the map.
        HashMap overrides = null;
        if ((mul != null) || (index != null) || (displacement != null)) {
            overrides = new HashMap();
            if(mul != null)
                overrides.put(GeometryProperty.CoefficientGeneralA.ordinal(),
                        mul);
            if(index != null)
                overrides.put(GeometryProperty.CoefficientGeneralB.ordinal(), 
                        index);
            if(displacement != null)
                overrides.put(GeometryProperty.CoefficientGeneralC.ordinal(),
                        displacement);
        }
        FormatState result = ef.build(overrides);
        
        return result;
    }
    
    /**
     * Buduje formułę środka koła dla wzoru w postaci analitycznej z domyślnymi
     * argumentami.
     * @return formuła środka koła
     */
    public FormatState buildCenterFormulaFromCoefficients() {
        // MidpointFromCoefficients resolves to CoefficientA and CoefficientB, so the result reads
        // (x - a)² + (y - b)² = r².
        return buildCenterFormulaWithRadius(GeometryProperty.MidpointFromCoefficients);
    }
    
    /**
     * Buduje formułę dla współrzędnych środka koła na podstawie postaci 
     * kanonicznej z domyślnymi argumentami.
     * @param center środek okręgu
     * @return formuła środka koła
     */
    public FormatState buildCenterFormulaWithRadius(GeometryProperty center) {
        // Fixes the radius slot to Radius; buildCenterFormulaFor takes any other radius property
        // for the right side.
        return buildCenterFormulaFor(center, GeometryProperty.Radius);
    }

    /**
     * Buduje formułę dla współrzędnych środka koła na podstawie postaci 
     * kanonicznej z domyślnymi argumentami.
     * @param center środek okręgu
     * @param radius promień okręgu
     * @return formuła środka koła
     */
    public FormatState buildCenterFormulaFor(GeometryProperty center,
            GeometryProperty radius) {
        // Five nulls leave every slot without override.
        return buildCenterFormulaFull(center, radius, null, null, null, null, null);
    }

    /**
     * Buduje formułę dla współrzędnych środka koła na podstawie postaci 
     * kanonicznej z wybranymi argumentami.
     * @param center środek okręgu
     * @param radius promień okręgu
     * @param A współrzędna x środka
     * @param B współrzędna y środka
     * @param C promień
     * @param D argument x
     * @param E wartość y
     * @return formuła kroka obliczeń dla współrzędnych środka okręgu
     */
    public FormatState buildCenterFormulaFull(GeometryProperty center,
            GeometryProperty radius, MathNode A, MathNode B, MathNode C,
            MathNode D, MathNode E) {
        
        // The center's coordinate slots come from getFirstComponent and getSecondComponent:
        // Midpoint gives MidpointX and MidpointY, MidpointFromCoefficients gives CoefficientA and
        // CoefficientB, and PointA, PointB, PointC give their own coordinates. Any other property
        // gives -1 for both, and that -1 is then used as token ordinal and override key.
        int xIndex = getFirstComponent(center.ordinal());
        int yIndex = getSecondComponent(center.ordinal());
        
        ExpressionFormatter ef = new ExpressionFormatter(model);

        // Builds (x - xs)² + (y - ys)² = r², the standard form; x and y are added with mode
        // NotDisplay, the center coordinates with IfNotSimpleOrRoot and the radius with
        // IfNotNaturalOrPI before its exponent.
        ef.addTokenWith("(", 
                GeometryProperty.PointX.ordinal(), 
                FormatSpan.FormatMode.NotDisplay);
        ef.addTokenWith(" - ", 
                xIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");
        ef.addSuperscript(2);
        ef.addToken("+");
        ef.addTokenWith("(", 
                GeometryProperty.PointY.ordinal(), 
                FormatSpan.FormatMode.NotDisplay);
        ef.addTokenWith(" - ", 
                yIndex, FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");
        ef.addSuperscript(2);
        ef.addTokenWith(" = ", 
                radius.ordinal(), 
                FormatSpan.FormatMode.IfNotNaturalOrPI);
        ef.addSuperscript(2);

        // Overrides are keyed by the resolved indices, so A and B land on whatever slots the
        // center maps to; for center Midpoint, radius Radius and A = 2, B = -3, C = 4 the map
        // holds MidpointX→2, MidpointY→-3 and Radius→4.
        HashMap overrides = null;
        if((A != null) || 
           (B != null) || 
           (C != null) || 
           (D != null) || 
           (E != null)) {
               
            overrides = new HashMap();
            if(A != null) {
                overrides.put(xIndex, A);
            }
            if(B != null) {
                overrides.put(yIndex, B);
            }
            if(D != null) {
                overrides.put(GeometryProperty.PointX.ordinal(), D);
            }
            if(E != null) {
                overrides.put(GeometryProperty.PointY.ordinal(), E);
            }
            if(C != null) {
                overrides.put(radius.ordinal(), C);
            }
        }

        FormatState result = ef.build(overrides);
        return result;
    }
    
    /**
     * Buduje formułę dla równania okręgu i wstawienia do niej punktu z 
     * domyślnymi argumentami.
     * @param point indeks punktu
     * @return formuła równania prostej
     */
    public FormatState buildPointEquation(int point) {
        // Seven nulls: no slot gets a value.
        return buildPointEquationFull(point, null, null, null, null, null, 
                null, null);
    }
    
    /**
     * Buduje formułę dla równania okręgu i wstawienia do niej punktu z 
     * wybranymi argumentami.
     * @param point indeks punktu
     * @param A współrzędna a środka
     * @param B współrzędna b środka
     * @param C promień
     * @param D argument x
     * @param E wartość y
     * @param F współrzędna x punktu
     * @param G współrzędna y punktu
     * @return formuła równania prostej
     */
    public FormatState buildPointEquationFull(int point, MathNode A, MathNode B,
            MathNode C, MathNode D, MathNode E, MathNode F, MathNode G) {
        
        // The point's coordinate slots come from the same lookups as the center builder, so point
        // must be PointA, PointB, PointC, Midpoint or MidpointFromCoefficients; any other property
        // gives -1 for both.
        int xIndex = getFirstComponent(point);
        int yIndex = getSecondComponent(point);
        
        ExpressionFormatter ef = new ExpressionFormatter(model);

        // Builds (xP - a)(x - a) + (yP - b)(y - b) = r², with P the given point; for a point on
        // the circle this is the equation of the tangent at P. With center (2, -3), r = 4 and P =
        // (2, 1) it becomes 0·(x - 2) + 4·(y + 3) = 16, so y = 1.
        ef.addTokenWith("(", 
                xIndex, FormatSpan.FormatMode.NotDisplay);
        // The center here is always CoefficientA and CoefficientB and the radius always Radius,
        // whichever point is passed in.
        ef.addTokenWith(" - ", GeometryProperty.CoefficientA.ordinal(), 
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");
        ef.addTokenWith("(", GeometryProperty.PointX.ordinal(), 
                FormatSpan.FormatMode.NotDisplay);
        ef.addTokenWith(" - ", GeometryProperty.CoefficientA.ordinal(), 
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");
        ef.addToken("+");
        ef.addTokenWith("(", 
                yIndex, FormatSpan.FormatMode.NotDisplay);
        ef.addTokenWith(" - ", GeometryProperty.CoefficientB.ordinal(), 
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");
        ef.addTokenWith("(", GeometryProperty.PointY.ordinal(), 
                FormatSpan.FormatMode.NotDisplay);
        ef.addTokenWith(" - ", GeometryProperty.CoefficientB.ordinal(), 
                FormatSpan.FormatMode.IfNotSimpleOrRoot);
        ef.addToken(")");
        // Only r gets an exponent; the bracket pairs on each side of + are written next to each
        // other as a product.
        ef.addTokenWith(" = ", 
                GeometryProperty.Radius.ordinal(), 
                FormatSpan.FormatMode.IfNotNaturalOrPI);
        ef.addSuperscript(2);

        // Puts run in the order A, B, D, E, C, F, G into a HashMap, so a later put on an equal key
        // replaces an earlier one. When point is MidpointFromCoefficients its slots equal
        // CoefficientA and CoefficientB, so F and G replace A and B; when both indices are -1, G
        // replaces F.
        HashMap overrides = null;
        if((A != null) || 
           (B != null) || 
           (C != null) || 
           (D != null) || 
           (E != null) || 
           (F != null) || 
           (G != null)) {
               
            overrides = new HashMap();
            if(A != null) {
                overrides.put(GeometryProperty.CoefficientA.ordinal(), A);
            }
            if(B != null) {
                overrides.put(GeometryProperty.CoefficientB.ordinal(), B);
            }
            if(D != null) {
                overrides.put(GeometryProperty.PointX.ordinal(), D);
            }
            if(E != null) {
                overrides.put(GeometryProperty.PointY.ordinal(), E);
            }
            if(C != null) {
                overrides.put(GeometryProperty.Radius.ordinal(), C);
            }
            if(F != null) {
                overrides.put(xIndex, F);
            }
            if(G != null) {
                overrides.put(yIndex, G);
            }
        }

        FormatState result = ef.build(overrides);
        return result;
    }
  
    
    
    /**
     * Zwraca kolor opisujący dozwolone wartości x.
     * @return kolor parametru x
     */
    public PlotColor getXDomain() {
        // xParam is created in initialize, which the constructor calls, so it is set here; the
        // color returned is the red assigned there.
        return this.xParam.getTransparency();
    }

    /**
     * Zwraca nazwy i indeksy parametru x.
     * @return nazwy i indeksy parametru x
     */
    public String[] getXNames() {
        // Returns the resolved form of the token array that initialize set to the single xLabel
        // token.
        return this.xParam.getResolvedTokens();
    }

    /**
     * Zwraca wielkość literową oznaczającą parametr x.
     * @return wielkość literowa
     */
    public String getXLabel() {
        return this.xLabel;
    }

  /**
   * Zwraca kolor opisujący dozwolone wartości y.
   * @return kolor parametru y
   */
  public PlotColor getYDomain() {
    // yParam is created in initialize alongside xParam and also carries red.
    return this.yParam.getTransparency();
  }

  /**
   * Zwraca nazwy i indeksy parametru y.
   * @return nazwy i indeksy parametru y
   */
  public String[] getYNames() {
    return this.yParam.getResolvedTokens();
  }

  /**
   * Zwraca wielkość literową oznaczającą parametr y.
   * @return wielkość literowa
   */
  public String getYLabel() {
    return this.yLabel;
  }
  
    

    /**
     * Zwraca indeks współczynnika kierunkowego prostej.
     * @param index indeks prostej
     * @return indeks współczynnika kierunkowego lub -1
     */
    @Override
    public int getComplement(int index) {
      // values()[index] throws ArrayIndexOutOfBoundsException for an ordinal outside the enum,
      // including -1, so a -1 returned by another lookup must not be passed back in here.
      GeometryProperty propertyIndex = GeometryProperty.values()[index];
      // Only the three line properties have a slope slot; every other property leaves the switch
      // and gets -1.
      switch(propertyIndex) {
            case TangentLine: {
                return GeometryProperty.TangentLineCoefficientA.ordinal();
            }
            case RandomLine: {
                return GeometryProperty.RandomLineCoefficientA.ordinal();
            }
            case BisectorLine: {
                return GeometryProperty.BisectorLineCoefficientA.ordinal();
            }
      }
      return -1;
    }
    
    /**
     * Inicjalizuje domyślne parametry.
     */
    public void initialize() {
        // Each call creates new x and y slots: the x slot gets the translated x token and red,
        // Root0 is stored in model from that token, then the y slot is built the same way.
        this.xParam = new ArgumentSlot();
        this.xParam.setTokens(new String[]{xLabel});
        xParam.setTransparency(ColorPalette.getRed());
        
        // getTokens()[0] is the xLabel just set, so Root0 becomes x in the current language with
        // subscript 0.
        this.model.putTokensWithTransparency(GeometryProperty.Root0.ordinal(), 
              new String[]{xParam.getTokens()[0],ExprTags.subStart,"0",ExprTags.subEnd}, 
                ColorPalette.getRed());   
        
        this.yParam = new ArgumentSlot();
        this.yParam.setTokens(new String[]{yLabel});
        this.yParam.setTransparency(ColorPalette.getRed());
    }
    
    /**
     * Zwraca indeks współczynnika A równania ogólnego prostej (EquationFormatter stawia go przy x).
     * @param index indeks prostej
     * @return indeks współczynnika A lub -1
     */
    @Override
    public int getAbsoluteTerm(int index) {
        // All three line kinds map to the same CoefficientGeneralA slot used by
        // buildGeneralFormula and buildRadiusFormula, so their general-form coefficient shares a
        // table entry with the circle's general form; the lookups below do the same for B and C.
        GeometryProperty propertyIndex = GeometryProperty.values()[index];
        switch(propertyIndex) {
            case TangentLine, RandomLine, BisectorLine -> {
                return GeometryProperty.CoefficientGeneralA.ordinal();               
            }
        }
        return -1;
    }
    
    /**
     * Zwraca indeks współczynnika B równania ogólnego prostej (przy y).
     * @param index indeks prostej
     * @return indeks współczynnika B lub -1
     */
    @Override
    public int getFirstTerm(int index) {
        // Same three line kinds as getAbsoluteTerm, here resolved to the CoefficientGeneralB slot;
        // any other property gives -1.
        GeometryProperty propertyIndex = GeometryProperty.values()[index];
        switch(propertyIndex) {   
            case TangentLine, RandomLine, BisectorLine-> {
                return GeometryProperty.CoefficientGeneralB.ordinal();               
            }
        }
        return -1;
    }

    /**
     * Zwraca indeks wyrazu wolnego C równania ogólnego prostej.
     * @param index indeks prostej
     * @return indeks wyrazu wolnego lub -1
     */
    @Override
    public int getSecondTerm(int index) {
        // Resolves the line kinds to CoefficientGeneralC, the slot that buildGeneralFormula adds
        // as + C.
        GeometryProperty propertyIndex = GeometryProperty.values()[index];
        switch(propertyIndex) {
            case TangentLine, RandomLine, BisectorLine -> {
                return GeometryProperty.CoefficientGeneralC.ordinal();
            }
        }
        return -1;
    }
    

    /**
     * Zwraca indeks opisywanego współrzędnej x dla domyślnych parametrów.
     * @param index indeks punktu A, B, C lub środka okręgu
     * @return indeks opisywanego współrzędnej x
     */
    @Override
    public int getFirstComponent(int index) {
        // Resolves a point-like property to the ordinal of its x coordinate;
        // MidpointFromCoefficients maps to CoefficientA because that center is labeled (a;b) in
        // buildLabels.
        GeometryProperty propertyIndex = GeometryProperty.values()[index];
        switch(propertyIndex) {
            case PointA -> {
                return GeometryProperty.PointAX.ordinal();
            }
            case PointB -> {
                return GeometryProperty.PointBX.ordinal();
            }
            case PointC -> {
                return GeometryProperty.PointCX.ordinal();
            }
            case Midpoint -> {
                return GeometryProperty.MidpointX.ordinal();
            }
            case MidpointFromCoefficients -> {
                return GeometryProperty.CoefficientA.ordinal();
            }
        }
        return -1;
    }
    
    /**
     * Zwraca indeks opisywanego współrzędnej y dla domyślnych parametrów.
     * @param index indeks punktu A, B, C lub środka okręgu
     * @return indeks opisywanego współrzędnej y
     */
    @Override
    public int getSecondComponent(int index) {
        // Mirrors getFirstComponent for the y coordinate, with MidpointFromCoefficients mapping to
        // CoefficientB.
        GeometryProperty propertyIndex = GeometryProperty.values()[index];
        switch(propertyIndex) {
            case PointA -> {
                return GeometryProperty.PointAY.ordinal();
            }
            case PointB -> {
                return GeometryProperty.PointBY.ordinal();
            }
            case PointC -> {    
                return GeometryProperty.PointCY.ordinal();
            }
            case Midpoint -> {
               return GeometryProperty.MidpointY.ordinal();
            }
            case MidpointFromCoefficients -> {
                return GeometryProperty.CoefficientB.ordinal();
            }
        }
        return -1;
    }

    /**
     * Zwraca indeks wyrażenia dla odległości między punktami.
     * @param firstPoint indeks pierwszego punktu
     * @param secondPoint indeks drugiego punktu
     * @return indeks odległości między punktami
     */
    @Override
    public int getCrossTerm(int firstPoint, int secondPoint) {
        // The pair is ordered, with the center first: Midpoint or MidpointFromCoefficients with
        // PointA gives Radius, Midpoint with PointB gives DistanceBetweenTwoCenters, and
        // MidpointFromCoefficients with PointB or any swapped pair gives -1. Unlike the other
        // lookups this one compares ordinals directly, so an out-of-range argument gives -1 rather
        // than an exception.
        if(((firstPoint == GeometryProperty.Midpoint.ordinal()) || 
            (firstPoint == GeometryProperty.MidpointFromCoefficients.ordinal())) && 
            (secondPoint == GeometryProperty.PointA.ordinal())) {
            return GeometryProperty.Radius.ordinal();   
        } else if(((firstPoint == GeometryProperty.Midpoint.ordinal())) && 
            (secondPoint == GeometryProperty.PointB.ordinal())) {
            return GeometryProperty.DistanceBetweenTwoCenters.ordinal();   
               
        } else {
            return -1;
        }
    }
    
    /**
     * Zwraca indeks opisywanego współrzędnej x wektora przesunięcia wykresu.
     * @param index indeks
     * @return indeks współrzędnej x wektora przesunięcia wykresu
     */
    @Override
    public int getLeftComponent(int index) {
        // VectorU is the only property with components; going through values() means an
        // out-of-range index throws instead of returning -1.
        GeometryProperty propertyIndex = GeometryProperty.values()[index];
        if(propertyIndex == GeometryProperty.VectorU)
            return GeometryProperty.VectorUX.ordinal();
        else
            return -1;
    }
    
    
    /**
     * Zwraca indeks opisywanego współrzędnej y wektora przesunięcia wykresu.
     * @param index indeks
     * @return indeks szukanego współrzędnej y wektora przesunięcia wykresu
     */
    @Override
    public int getRightComponent(int index) {
        // Same check as getLeftComponent, returning the y component ordinal of the vector.
        GeometryProperty propertyIndex = GeometryProperty.values()[index];
        if(propertyIndex == GeometryProperty.VectorU)
            return GeometryProperty.VectorUY.ordinal();
        else
            return -1;
    }
    
    /**
     * Buduje formułę obliczenia współrzędnej a lub b środka okręgu
     * z postaci ogólnej z domyślnymi argumentami
     * @param index indeks współrzędnej a lub b
     * @return formuła obliczenia współrzędnej
     */
    public FormatState buildCoefficientFormula(int index) {
        // A null value leaves the coefficient slot without override.
        return buildCoefficientFormulaWith(index, null);
    }
    
    /**
     * Buduje formułę obliczenia współrzędnej a lub b środka okręgu
     * z postaci ogólnej z wybranymi argumentami
     * @param index indeks współrzędnej a lub b
     * @param generalForm wartość współczynnika A lub B postaci ogólnej
     * @return formuła obliczenia współrzędnej
     */
    public FormatState buildCoefficientFormulaWith(int index,
            MathNode generalForm) {
        ExpressionFormatter ef = new ExpressionFormatter(model);
        // newIndex maps the center coordinate to the general coefficient it comes from: a = A/2
        // and b = B/2, so A = 4 gives a = 2 and B = -6 gives b = -3. Any other index leaves it at
        // -1, which then serves as both the numerator ordinal and the override key.
        int newIndex = -1;
        if(index == GeometryProperty.CoefficientA.ordinal()) {
            newIndex = GeometryProperty.CoefficientGeneralA.ordinal();
        } else if(index == GeometryProperty.CoefficientB.ordinal()) {
            newIndex = GeometryProperty.CoefficientGeneralB.ordinal();
        } 
        // The left side is the term for the requested coordinate itself, so the result reads a =
        // A/2 or b = B/2 with the literal 2 as denominator.
        ef.addFromToken(termAt(index));
        ef.addToken(" = ");
        ef.addToken(ExprTags.fractionStart);
        ef.addTokenWith(ExprTags.counterStart,
                newIndex, FormatSpan.FormatMode.NotDisplay);
        ef.addToken(ExprTags.counterEnd);
        ef.addToken(ExprTags.denominatorStart);
        ef.addToken("2");
        ef.addToken(ExprTags.denominatorEnd);
        ef.addToken(ExprTags.fractionEnd);
        HashMap overrides = null;
        // The single override goes on newIndex, so the given value replaces the general
        // coefficient in the numerator, not the coordinate on the left.
        if(generalForm != null) {
            overrides = new HashMap();
            overrides.put(newIndex, generalForm);
        }

        FormatState result = ef.build(overrides);
        return result;
    }

}
