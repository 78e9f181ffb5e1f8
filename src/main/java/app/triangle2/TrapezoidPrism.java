/*
 * Builds the display formulas for a rectangular box with edges SideA, SideB and Height, producing
 * each one as a FormatState. Every build method creates an ExpressionGenerator over the shared
 * model table and starts with the left-hand term from termAt. It then appends literal tokens plus
 * operator, fraction, root and power tags, each tag paired with an argument ordinal, and ends by
 * calling build. The optional MathNode parameters go to build in a map keyed by the ordinal each
 * node stands for, and the map is null when every node is null. The get and solve methods call
 * their build counterpart with all nodes null, while the static getLabels and createParameters
 * supply the caption and the symbol, color and MeasureKind for each CuboidProperty ordinal.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import math.ExpressionGenerator;
import math.FormatSpan.FormatMode;
import math.MathNode;
import java.util.HashMap;
import java.util.LinkedHashMap;

import static app.triangle2.CuboidProperty.*;
import static math.ExprTags.counterEnd;
import static math.ExprTags.counterStart;
import static math.ExprTags.denominatorEnd;
import static math.ExprTags.denominatorStart;
import static math.ExprTags.fractionEnd;
import static math.ExprTags.fractionStart;
import static math.ExprTags.powEnd;
import static math.ExprTags.powStart;
import static math.ExprTags.sqrtEnd;
import static math.ExprTags.sqrtStart;
import static i18n.Messages.translate;

/**
 * The volume methods fix how the face areas relate to the edges: BaseArea goes with Height,
 * FaceAArea with SideB and FaceBArea with SideA. Since V equals a face area times its partner
 * edge, this makes BaseArea = a·b, FaceAArea = a·c and FaceBArea = b·c. The area and solve
 * formulas below follow the same pairing.
 */
public class TrapezoidPrism extends ExpressionFormatter {

    /**
     * Stores the argument table passed to every ExpressionGenerator and to termAt, and the cache,
     * both as references. Changes made later to the table therefore show up in formulas built
     * after them.
     */
    public TrapezoidPrism(ArgumentTable model, LinkedHashMap cache) {
        this.model = model;
        this.cache = cache;
    }

    /**
     * Labels keyed by CuboidProperty ordinal, so reordering the enum changes which key each label sits
     * under. LinkedHashMap keeps insertion order, so iteration follows the order of the puts
     * below.
     */
    public static LinkedHashMap getLabels() {
        // A new map is built and filled through translate on every call, so the captions follow
        // whatever translation is active at that moment.
        LinkedHashMap hashMap = new LinkedHashMap<>();
        hashMap.put(SideA.ordinal(), translate("Krawędź podstawy I (długość)"));
        hashMap.put(SideB.ordinal(), translate("Krawędź podstawy II (szerokość)"));
        hashMap.put(Height.ordinal(), translate("Wysokość"));
        hashMap.put(Volume.ordinal(), translate("Objętość"));
        hashMap.put(Area.ordinal(), translate("Pole powierzchni"));
        hashMap.put(SpaceDiagonal.ordinal(), translate("Przekątna bryły"));
        hashMap.put(BaseArea.ordinal(), translate("Pole podstawy"));
        hashMap.put(BaseDiagonal.ordinal(), translate("Przekątna podstawy"));
        hashMap.put(FaceAArea.ordinal(), translate("Pole ściany bocznej I"));
        hashMap.put(FaceADiagonal.ordinal(), translate("Przekątna ściany bocznej I"));
        hashMap.put(FaceBArea.ordinal(), translate("Pole ściany bocznej II"));
        hashMap.put(FaceBDiagonal.ordinal(), translate("Przekątna ściany bocznej II"));
        hashMap.put(SpaceDiagonalAndBaseAngle.ordinal(), translate("Kąt między przekątną a podstawą"));
        hashMap.put(SpaceDiagonalAndHeightAngle.ordinal(), translate("Kąt między przekątną a wysokością"));
        return hashMap;
    }

    /**
     * Registers the same fourteen properties as getLabels, in the same order, each with a
     * one-symbol token array. Symbols pass through translate too, so even subscripted ones such as
     * P₁ and d₁ act as translation keys.
     */
    public static ArgumentTable createParameters() {
        ArgumentTable arguments = new ArgumentTable();
        arguments.putTokensWithDefault(SideA.ordinal(), new String[]{translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
        arguments.putTokensWithDefault(SideB.ordinal(), new String[]{translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
        arguments.putTokensWithDefault(Height.ordinal(), new String[]{translate("c")}, ColorPalette.orangeColor(), MeasureKind.Side);
        arguments.putTokensWithDefault(Volume.ordinal(), new String[]{translate("V")}, ColorPalette.redDefaultColor(), MeasureKind.Area);
        arguments.putTokensWithDefault(Area.ordinal(), new String[]{translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
        arguments.putTokensWithDefault(SpaceDiagonal.ordinal(), new String[]{translate("d")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        arguments.putTokensWithDefault(BaseArea.ordinal(), new String[]{translate("P₁")}, ColorPalette.redColor(), MeasureKind.Area);
        arguments.putTokensWithDefault(BaseDiagonal.ordinal(), new String[]{translate("d₁")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        arguments.putTokensWithDefault(FaceAArea.ordinal(), new String[]{translate("P₂")}, ColorPalette.redColor(), MeasureKind.Area);
        arguments.putTokensWithDefault(FaceADiagonal.ordinal(), new String[]{translate("d₂")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        arguments.putTokensWithDefault(FaceBArea.ordinal(), new String[]{translate("P₃")}, ColorPalette.redColor(), MeasureKind.Area);
        arguments.putTokensWithDefault(FaceBDiagonal.ordinal(), new String[]{translate("d₃")}, ColorPalette.defaultBlueColor(), MeasureKind.Side);
        arguments.putTokensWithDefault(SpaceDiagonalAndBaseAngle.ordinal(), new String[]{translate("α")}, ColorPalette.violetColor(), MeasureKind.Angle);
        arguments.putTokensWithDefault(SpaceDiagonalAndHeightAngle.ordinal(), new String[]{translate("β")}, ColorPalette.violetColor(), MeasureKind.Angle);
        return arguments;
    }

    public FormatState getSurfaceArea() {
        // Passes no forced nodes, so build receives null rather than an empty map.
        return buildSurfaceArea(null, null, null);
    }

    /**
     * Writes P = 2·P₁ + 2·P₂ + 2·P₃. The areas get IfNotSimpleOrRoot, the same mode used for every
     * product factor in this class. Example: a=3, b=4, c=5 gives P₁=12, P₂=15, P₃=20, so P = 24 +
     * 30 + 40 = 94.
     */
    public FormatState buildSurfaceArea(MathNode A, MathNode B, MathNode C) {
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        expressionGenerator.addFromToken(termAt(Area.ordinal()));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", BaseArea.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken("+");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", FaceAArea.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken("+");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", FaceBArea.ordinal(), FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> forcedNodes;
        // The map holds only the nodes that were given, keyed by the ordinal of the argument each
        // one stands for. When all three are null, build receives null instead of an empty map;
        // each build method repeats this pattern.
        if (A == null && B == null && C == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            if (A != null) forcedNodes.put(BaseArea.ordinal(), A);
            if (B != null) forcedNodes.put(FaceAArea.ordinal(), B);
            if (C != null) forcedNodes.put(FaceBArea.ordinal(), C);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState getSurfaceAreaAlt() {
        // Same as getSurfaceArea but expressed in edges rather than face areas.
        return buildSurfaceAreaAlt(null, null, null);
    }

    /**
     * Writes P = 2ab + 2ac + 2bc, listing each edge twice. A single forced node per edge therefore
     * covers both of its places. Example: a=3, b=4, c=5 gives 24 + 30 + 40 = 94, matching
     * buildSurfaceArea.
     */
    public FormatState buildSurfaceAreaAlt(MathNode A, MathNode B, MathNode C) {
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        expressionGenerator.addFromToken(termAt(Area.ordinal()));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addTokenWith("*", SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken("+");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addTokenWith("*", Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken("+");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addTokenWith("*", Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null && C == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            // A, B and C map to the edges a, b and c, not to the three products.
            if (A != null) forcedNodes.put(SideA.ordinal(), A);
            if (B != null) forcedNodes.put(SideB.ordinal(), B);
            if (C != null) forcedNodes.put(Height.ordinal(), C);
        }
        return expressionGenerator.build(forcedNodes);
    }

    /**
     * sideAddress must be the ordinal of BaseArea, FaceAArea or FaceBArea.
     */
    public FormatState solveArea(int sideAddress) {
        return buildSolveArea(sideAddress, null, null, null);
    }

    public FormatState buildSolveArea(int sideAddress, MathNode A, MathNode B, MathNode C) {
        // the two face areas other than the one being solved for
        CuboidProperty argFaceA = null;
        CuboidProperty argFaceB = null;
        // Any other sideAddress leaves both fields null, and the first argFaceA.ordinal() call
        // below then throws NullPointerException.
        if (sideAddress == BaseArea.ordinal()) {
            argFaceA = FaceAArea;
            argFaceB = FaceBArea;
        } else if (sideAddress == FaceAArea.ordinal()) {
            argFaceA = BaseArea;
            argFaceB = FaceBArea;
        } else if (sideAddress == FaceBArea.ordinal()) {
            argFaceA = BaseArea;
            argFaceB = FaceAArea;
        }
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        // Writes the chosen face area as (P − 2·X − 2·Y) / 2, where X and Y are the two other face
        // areas.
        expressionGenerator.addFromToken(termAt(sideAddress));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addToken(fractionStart);
        // The total area opens the numerator with NotDisplay, the mode this class always gives to
        // a value standing alone in a numerator or denominator. Example: P=94 with P₂=15 and P₃=20
        // gives P₁ = (94 − 30 − 40) / 2 = 12.
        expressionGenerator.addTokenWith(counterStart, Area.ordinal(), FormatMode.NotDisplay);
        expressionGenerator.addToken("-");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", argFaceA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken("-");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", argFaceB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken(counterEnd);
        expressionGenerator.addToken(denominatorStart);
        expressionGenerator.addToken("2");
        expressionGenerator.addToken(denominatorEnd);
        expressionGenerator.addToken(fractionEnd);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null && C == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            // A maps to the total area, and B and C map to the other two face areas in the order
            // chosen above.
            if (A != null) forcedNodes.put(Area.ordinal(), A);
            if (B != null) forcedNodes.put(argFaceA.ordinal(), B);
            if (C != null) forcedNodes.put(argFaceB.ordinal(), C);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState getVolumeFormula(int baseAddress) {
        // baseAddress picks which face area is solved for from the volume.
        return buildVolumeFormula(baseAddress, null, null);
    }

    public FormatState buildVolumeFormula(int baseAddress, MathNode A, MathNode B) {
        // Defaults to SideA, so FaceBArea, and any ordinal other than BaseArea or FaceAArea, is
        // divided by SideA. Unknown addresses therefore do not throw here. They are simply treated
        // as FaceBArea.
        int heightAddress = SideA.ordinal();
        if (baseAddress == BaseArea.ordinal()) heightAddress = Height.ordinal();
        else if (baseAddress == FaceAArea.ordinal()) heightAddress = SideB.ordinal();
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        // Writes face = V / edge. Example: V=60 with BaseArea gives P₁ = 60 / c = 60 / 5 = 12, and
        // FaceBArea gives P₃ = 60 / a = 20.
        expressionGenerator.addFromToken(termAt(baseAddress));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addToken(fractionStart);
        expressionGenerator.addTokenWith(counterStart, Volume.ordinal(), FormatMode.NotDisplay);
        expressionGenerator.addToken(counterEnd);
        expressionGenerator.addTokenWith(denominatorStart, heightAddress, FormatMode.NotDisplay);
        expressionGenerator.addToken(denominatorEnd);
        expressionGenerator.addToken(fractionEnd);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            if (A != null) forcedNodes.put(Volume.ordinal(), A);
            // B is keyed by the edge chosen above, so its meaning depends on baseAddress.
            if (B != null) forcedNodes.put(heightAddress, B);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState solveSideFormula(int sideAddress) {
        // sideAddress must be the ordinal of SideA, SideB or Height.
        return buildSolveSideFormula(sideAddress, null, null, null);
    }

    public FormatState buildSolveSideFormula(int sideAddress, MathNode A, MathNode B, MathNode C) {
        // the two edges other than the one being solved for
        CuboidProperty argFaceA = null;
        CuboidProperty argFaceB = null;
        // As in buildSolveArea, any other address leaves both fields null and the first ordinal()
        // call below throws.
        if (sideAddress == SideA.ordinal()) {
            argFaceA = SideB;
            argFaceB = Height;
        } else if (sideAddress == SideB.ordinal()) {
            argFaceA = SideA;
            argFaceB = Height;
        } else if (sideAddress == Height.ordinal()) {
            argFaceA = SideA;
            argFaceB = SideB;
        }
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        // Rearranges the surface area formula P = 2xy + 2s(x + y) for the edge s, where x and y
        // are the other edges. This gives s = (P − 2xy) / (2x + 2y).
        expressionGenerator.addFromToken(termAt(sideAddress));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addToken(fractionStart);
        expressionGenerator.addTokenWith(counterStart, Area.ordinal(), FormatMode.NotDisplay);
        expressionGenerator.addToken("-");
        expressionGenerator.addToken("2");
        // The two other edges appear twice, once as a product in the numerator and once each in
        // the denominator. Example: P=94, b=4, c=5 gives a = (94 − 40) / (8 + 10) = 54 / 18 = 3.
        expressionGenerator.addTokenWith("*", argFaceA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addTokenWith("*", argFaceB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken(counterEnd);
        expressionGenerator.addToken(denominatorStart);
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", argFaceA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken("+");
        expressionGenerator.addToken("2");
        expressionGenerator.addTokenWith("*", argFaceB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken(denominatorEnd);
        expressionGenerator.addToken(fractionEnd);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null && C == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            if (A != null) forcedNodes.put(Area.ordinal(), A);
            // B and C apply to both places where their edge appears.
            if (B != null) forcedNodes.put(argFaceA.ordinal(), B);
            if (C != null) forcedNodes.put(argFaceB.ordinal(), C);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState solveDiagonal(int sideAddress) {
        // sideAddress must be the ordinal of SideA, SideB or Height; any other value leaves both
        // fields null and throws at the first ordinal() call.
        return buildDiagonalFormula(sideAddress, null, null, null);
    }

    public FormatState buildDiagonalFormula(int sideAddress, MathNode A, MathNode B, MathNode C) {
        CuboidProperty argFaceA = null;
        CuboidProperty argFaceB = null;
        if (sideAddress == SideA.ordinal()) {
            argFaceA = SideB;
            argFaceB = Height;
        } else if (sideAddress == SideB.ordinal()) {
            argFaceA = SideA;
            argFaceB = Height;
        } else if (sideAddress == Height.ordinal()) {
            argFaceA = SideA;
            argFaceB = SideB;
        }
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        // Writes the edge as sqrt(d² − x² − y²), with x and y the other two edges. Each squared
        // term gets IfNotNaturalOrPI, the mode used for every base raised to a power here.
        expressionGenerator.addFromToken(termAt(sideAddress));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addTokenWith(sqrtStart, SpaceDiagonal.ordinal(), FormatMode.IfNotNaturalOrPI);
        expressionGenerator.addToken(powStart);
        expressionGenerator.addToken("2");
        expressionGenerator.addToken(powEnd);
        // The minus token carries the second argument, so the sign sits before x² inside the root.
        // Example: d=√50, b=4, c=5 gives a = √(50 − 16 − 25) = 3.
        expressionGenerator.addTokenWith("-", argFaceA.ordinal(), FormatMode.IfNotNaturalOrPI);
        expressionGenerator.addToken(powStart);
        expressionGenerator.addToken("2");
        expressionGenerator.addToken(powEnd);
        expressionGenerator.addTokenWith("-", argFaceB.ordinal(), FormatMode.IfNotNaturalOrPI);
        expressionGenerator.addToken(powStart);
        expressionGenerator.addToken("2");
        expressionGenerator.addToken(powEnd);
        expressionGenerator.addToken(sqrtEnd);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null && C == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            // A maps to the space diagonal, and B and C map to the two edges under the root.
            if (A != null) forcedNodes.put(SpaceDiagonal.ordinal(), A);
            if (B != null) forcedNodes.put(argFaceA.ordinal(), B);
            if (C != null) forcedNodes.put(argFaceB.ordinal(), C);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState solveVolume(int sideAddress) {
        // Solves for an edge by dividing the volume by the face area perpendicular to it.
        return buildSolveVolume(sideAddress, null, null);
    }

    public FormatState buildSolveVolume(int sideAddress, MathNode A, MathNode B) {
        // area of the face perpendicular to the edge being solved for
        int heightAddress;
        // Only Height and SideB are matched; SideA and any other ordinal fall to FaceBArea, so
        // this method never throws on an unknown address.
        if (sideAddress == Height.ordinal()) heightAddress = BaseArea.ordinal();
        else if (sideAddress == SideB.ordinal()) heightAddress = FaceAArea.ordinal();
        else heightAddress = FaceBArea.ordinal();
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        // Writes edge = V / face. Example: V=60 with sideAddress Height gives c = 60 / P₁ = 60 /
        // 12 = 5; with SideA it gives a = 60 / P₃ = 60 / 20 = 3.
        expressionGenerator.addFromToken(termAt(sideAddress));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addToken(fractionStart);
        expressionGenerator.addTokenWith(counterStart, Volume.ordinal(), FormatMode.NotDisplay);
        expressionGenerator.addToken(counterEnd);
        expressionGenerator.addTokenWith(denominatorStart, heightAddress, FormatMode.NotDisplay);
        expressionGenerator.addToken(denominatorEnd);
        expressionGenerator.addToken(fractionEnd);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            if (A != null) forcedNodes.put(Volume.ordinal(), A);
            // heightAddress here holds a face area ordinal even though its name is shared with
            // buildVolumeFormula, where it holds an edge.
            if (B != null) forcedNodes.put(heightAddress, B);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState solveHeight(int sideAddress) {
        // sideAddress must be the ordinal of SideA, SideB or Height; any other value leaves both
        // fields null and throws at the first ordinal() call.
        return buildSolveHeight(sideAddress, null, null, null);
    }

    public FormatState buildSolveHeight(int sideAddress, MathNode A, MathNode B, MathNode C) {
        CuboidProperty argFaceA = null;
        CuboidProperty argFaceB = null;
        if (sideAddress == SideA.ordinal()) {
            argFaceA = SideB;
            argFaceB = Height;
        } else if (sideAddress == SideB.ordinal()) {
            argFaceA = SideA;
            argFaceB = Height;
        } else if (sideAddress == Height.ordinal()) {
            argFaceA = SideA;
            argFaceB = SideB;
        }
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        // Writes the edge as V divided by the product of the other two edges. This gives the same
        // value as solveVolume, written with edges instead of a face area.
        expressionGenerator.addFromToken(termAt(sideAddress));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addToken(fractionStart);
        expressionGenerator.addTokenWith(counterStart, Volume.ordinal(), FormatMode.NotDisplay);
        expressionGenerator.addToken(counterEnd);
        // The denominator product starts on the denominator tag and continues with a
        // multiplication token. Example: V=60, a=3, b=4 gives c = 60 / (3·4) = 5.
        expressionGenerator.addTokenWith(denominatorStart, argFaceA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addTokenWith("*", argFaceB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addToken(denominatorEnd);
        expressionGenerator.addToken(fractionEnd);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null && C == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            // A maps to the volume, and B and C map to the two edges in the denominator.
            if (A != null) forcedNodes.put(Volume.ordinal(), A);
            if (B != null) forcedNodes.put(argFaceA.ordinal(), B);
            if (C != null) forcedNodes.put(argFaceB.ordinal(), C);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState getSpaceDiagonalFormula() {
        // All three edges come from the model because no nodes are forced.
        return buildSpaceDiagonalFormula(null, null, null);
    }

    /**
     * Writes d = sqrt(a² + b² + c²). Example: a=3, b=4, c=5 gives √(9 + 16 + 25) = √50, which
     * buildDiagonalFormula turns back into a = 3.
     */
    public FormatState buildSpaceDiagonalFormula(MathNode A, MathNode B, MathNode C) {
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        expressionGenerator.addFromToken(termAt(SpaceDiagonal.ordinal()));
        expressionGenerator.addToken(" = ");
        expressionGenerator.addTokenWith(sqrtStart, SideA.ordinal(), FormatMode.IfNotNaturalOrPI);
        expressionGenerator.addToken(powStart);
        expressionGenerator.addToken("2");
        expressionGenerator.addToken(powEnd);
        expressionGenerator.addTokenWith("+", SideB.ordinal(), FormatMode.IfNotNaturalOrPI);
        expressionGenerator.addToken(powStart);
        expressionGenerator.addToken("2");
        expressionGenerator.addToken(powEnd);
        expressionGenerator.addTokenWith("+", Height.ordinal(), FormatMode.IfNotNaturalOrPI);
        expressionGenerator.addToken(powStart);
        expressionGenerator.addToken("2");
        expressionGenerator.addToken(powEnd);
        expressionGenerator.addToken(sqrtEnd);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null && C == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            // A, B and C map to a, b and c, matching the argument order of buildVolumeFromSides
            // and buildSurfaceAreaAlt.
            if (A != null) forcedNodes.put(SideA.ordinal(), A);
            if (B != null) forcedNodes.put(SideB.ordinal(), B);
            if (C != null) forcedNodes.put(Height.ordinal(), C);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState solveVolumeFromBase(int baseAddress) {
        // baseAddress picks which face area is multiplied by its partner edge.
        return buildVolumeFromBase(baseAddress, null, null);
    }

    public FormatState buildVolumeFromBase(int baseAddress, MathNode A, MathNode B) {
        // Uses the same face-to-edge pairing as buildVolumeFormula, with SideA as the fallback for
        // FaceBArea and any unmatched ordinal.
        int heightAddress = SideA.ordinal();
        if (baseAddress == BaseArea.ordinal()) heightAddress = Height.ordinal();
        else if (baseAddress == FaceAArea.ordinal()) heightAddress = SideB.ordinal();
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        expressionGenerator.addFromToken(termAt(Volume.ordinal()));
        // Writes V = face · edge, with the equals sign carrying the face argument. Example: P₂=15
        // with SideB=4 gives V = 60, as does P₁=12 with c=5.
        expressionGenerator.addTokenWith(" = ", baseAddress, FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addTokenWith("*", heightAddress, FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            // A is keyed by the face ordinal passed in, and B by the edge derived from it.
            if (A != null) forcedNodes.put(baseAddress, A);
            if (B != null) forcedNodes.put(heightAddress, B);
        }
        return expressionGenerator.build(forcedNodes);
    }

    public FormatState getVolumeFormulaAlt() {
        // Volume from the three edges, with none of them forced.
        return buildVolumeFromSides(null, null, null);
    }

    /**
     * Writes V = a·b·c. Example: 3·4·5 = 60, matching buildVolumeFromBase for any face choice.
     */
    public FormatState buildVolumeFromSides(MathNode A, MathNode B, MathNode C) {
        ExpressionGenerator expressionGenerator = new ExpressionGenerator(model);
        expressionGenerator.addFromToken(termAt(Volume.ordinal()));
        expressionGenerator.addTokenWith(" = ", SideA.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addTokenWith("*", SideB.ordinal(), FormatMode.IfNotSimpleOrRoot);
        expressionGenerator.addTokenWith("*", Height.ordinal(), FormatMode.IfNotSimpleOrRoot);
        HashMap<Integer, MathNode> forcedNodes;
        if (A == null && B == null && C == null) forcedNodes = null;
        else {
            forcedNodes = new HashMap<>();
            // A, B and C map to a, b and c; any null node leaves that edge to the model.
            if (A != null) forcedNodes.put(SideA.ordinal(), A);
            if (B != null) forcedNodes.put(SideB.ordinal(), B);
            if (C != null) forcedNodes.put(Height.ordinal(), C);
        }
        return expressionGenerator.build(forcedNodes);
    }
}
