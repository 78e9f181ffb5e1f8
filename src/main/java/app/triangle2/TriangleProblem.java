/*
 * Models an isosceles triangle whose apex angle (the angle between the two equal sides) is Alpha,
 * Beta or Gamma, and builds the tables and formulas that relate its measures. Three static
 * builders, each branching on the apex angle and keyed by TriangleProperty ordinals, set up the
 * data: buildSymbolTable creates display symbols, buildTableWithTarget copies slots from an
 * existing table into such a symbol table, and buildLabels produces translated labels. An instance
 * keeps the apex configuration and a table. Its constructor maps role fields (base, legs, base
 * angles, heights, medians) to concrete properties. Each formula method then feeds tokens into an
 * ExpressionFormatter over that table and builds a FormatState, optionally with a map from slot
 * ordinal to MathNode that substitutes expressions into named slots.
 */
package app.triangle2;

import app.formula.ArgumentTable;
import app.formula.ArithmeticFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import i18n.Messages;
import math.ExprTags;
import math.ExpressionFormatter;
import math.FormatSpan;
import math.MathNode;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Instances are bound to one apex angle for their lifetime. Every formula reads the slots named by
 * the role fields, so the table passed in must hold those ordinals.
 */
public class TriangleProblem extends TriangleFormulas4 {


    /**
     * The apex angle. Its ordinal is also the slot of that angle in the table and the substitution
     * key for it.
     */
    private TriangleProperty configuration;
    /**
     * Cached formatted form of the base symbol. getSideLabels fills it lazily, and setSideLabels
     * can replace it directly.
     */
    private String[] sideLabels;
    /**
     * Cached formatted form of the apex-angle symbol. It is filled on the first call to
     * getKindLabels and nothing here resets it afterwards.
     */
    private String[] kindLabels;
    /**
     * Role fields: sideFirst is the base opposite the apex, sideSecond and sideThird are the two
     * equal legs, and otherAngle and angleBetween are the two base angles. Heights and medians
     * follow the same first/second/third order. For configuration Gamma: base SideC, legs SideA
     * and SideB, base angles Alpha and Beta.
     */
    private TriangleProperty sideFirst, heightFirst, sideSecond, heightSecond, otherAngle, sideThird, heightThird,
            angleBetween, medianFirst, medianSecond, medianThird;

    /**
     * Only Alpha, Beta and Gamma set the role fields. Any other value, or null, leaves every role
     * field null, so callers must pass one of these three before using the formula methods.
     */
    public TriangleProblem(TriangleProperty configuration, ArgumentTable model) {

        this.setConfiguration(configuration);
        // model is the inherited table that every ExpressionFormatter in this class is built over.
        // The reference is stored as given.
        this.model = model;
        // In each branch the base is the side named after the apex angle (Alpha gives SideA), and
        // the legs are the two remaining sides in alphabetical order. Heights and medians match
        // their sides.
        if (configuration == TriangleProperty.Alpha) {
            this.sideFirst = TriangleProperty.SideA;
            this.heightFirst = TriangleProperty.HeightA;
            this.sideSecond = TriangleProperty.SideB;
            this.heightSecond = TriangleProperty.HeightB;
            this.otherAngle = TriangleProperty.Beta;
            this.sideThird = TriangleProperty.SideC;
            this.heightThird = TriangleProperty.HeightC;
            this.angleBetween = TriangleProperty.Gamma;
            this.medianFirst = TriangleProperty.MedianA;
            this.medianSecond = TriangleProperty.MedianB;
            this.medianThird = TriangleProperty.MedianC;
        } else if (configuration == TriangleProperty.Beta) {
            this.sideFirst = TriangleProperty.SideB;
            this.heightFirst = TriangleProperty.HeightB;
            this.sideSecond = TriangleProperty.SideA;
            this.heightSecond = TriangleProperty.HeightA;
            this.otherAngle = TriangleProperty.Alpha;
            this.sideThird = TriangleProperty.SideC;
            this.heightThird = TriangleProperty.HeightC;
            this.angleBetween = TriangleProperty.Gamma;
            this.medianFirst = TriangleProperty.MedianB;
            this.medianSecond = TriangleProperty.MedianA;
            this.medianThird = TriangleProperty.MedianC;
        } else if (configuration == TriangleProperty.Gamma) {
            this.sideFirst = TriangleProperty.SideC;
            this.heightFirst = TriangleProperty.HeightC;
            this.sideSecond = TriangleProperty.SideA;
            this.heightSecond = TriangleProperty.HeightA;
            this.otherAngle = TriangleProperty.Alpha;
            this.sideThird = TriangleProperty.SideB;
            this.heightThird = TriangleProperty.HeightB;
            this.angleBetween = TriangleProperty.Beta;
            this.medianFirst = TriangleProperty.MedianC;
            this.medianSecond = TriangleProperty.MedianA;
            this.medianThird = TriangleProperty.MedianB;
        }
    }

    /**
     * Same as buildTableWithTarget with a null target angle, so in the Gamma case both base angles
     * come from the source's Alpha slot.
     */
    public static ArgumentTable buildTable(TriangleProperty configuration,
                                           boolean extra, ArgumentTable sourceModel) {
        return buildTableWithTarget(configuration, extra, sourceModel, null);
    }

    /**
     * Starts from a fresh symbol table for the configuration and overwrites the measure slots with
     * slots taken from sourceModel, while the median slots get fresh default tokens instead. With
     * extra set, the mirrored leg, its height and the second base angle are filled from their
     * equal counterparts in the source, and half-perimeter, trigonometric and radius slots are
     * added. sourceModel is read whenever the configuration is Alpha, Beta or Gamma, or extra is
     * set.
     */
    public static ArgumentTable buildTableWithTarget(TriangleProperty configuration,
                                                     boolean extra,
                                                     ArgumentTable sourceModel,
                                                     TriangleProperty targetAngle) {
        ArgumentTable targetModel = buildSymbolTable(configuration, extra);
        // Gamma apex: base SideC, legs SideA and SideB, base angles Alpha and Beta.
        if (configuration == TriangleProperty.Gamma) {
            targetModel.putCopy(TriangleProperty.SideA.ordinal(),
                    sourceModel.getSlot(TriangleProperty.SideA.ordinal()));
            targetModel.putCopy(TriangleProperty.SideC.ordinal(),
                    sourceModel.getSlot(TriangleProperty.SideC.ordinal()));
            targetModel.putCopy(TriangleProperty.HeightC.ordinal(),
                    sourceModel.getSlot(TriangleProperty.HeightC.ordinal()));
            targetModel.putCopy(TriangleProperty.HeightA.ordinal(),
                    sourceModel.getSlot(TriangleProperty.HeightA.ordinal()));
            targetModel.putCopy(TriangleProperty.Area.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Area.ordinal()));
            targetModel.putCopy(TriangleProperty.Perimeter.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Perimeter.ordinal()));
            // the base angles are both taken from the source's Beta when targetAngle is Beta, else from its Alpha
            if (targetAngle == TriangleProperty.Beta) {
                targetModel.putCopy(TriangleProperty.Alpha.ordinal(),
                        sourceModel.getSlot(TriangleProperty.Beta.ordinal()));
            } else {
                targetModel.putCopy(TriangleProperty.Alpha.ordinal(),
                        sourceModel.getSlot(TriangleProperty.Alpha.ordinal()));
            }
            targetModel.putCopy(TriangleProperty.Gamma.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Gamma.ordinal()));
            // Medians are not copied from the source but receive default tokens: the base median
            // uses subscript one and the leg median subscript two.
            targetModel.putTokensWithDefault(TriangleProperty.MedianC.ordinal(),
                    new String[]{Messages.translate("m\u2081")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            targetModel.putTokensWithDefault(TriangleProperty.MedianA.ordinal(),
                    new String[]{Messages.translate("m\u2082")},
                    ColorPalette.lightBlueColor(), MeasureKind.Side);
            // SideB, HeightB and Beta are copied from SideA, HeightA and the chosen base-angle
            // slot, since equal legs and equal base angles share one value.
            if (extra) {
                targetModel.putCopy(TriangleProperty.SideB.ordinal(),
                        sourceModel.getSlot(TriangleProperty.SideA.ordinal()));
                targetModel.putCopy(TriangleProperty.HeightB.ordinal(),
                        sourceModel.getSlot(TriangleProperty.HeightA.ordinal()));
                if (targetAngle != TriangleProperty.Beta) {
                    targetModel.putCopy(TriangleProperty.Beta.ordinal(),
                            sourceModel.getSlot(TriangleProperty.Alpha.ordinal()));
                } else {
                    targetModel.putCopy(TriangleProperty.Beta.ordinal(),
                            sourceModel.getSlot(TriangleProperty.Beta.ordinal()));
                }
                // MedianB gets the same subscript-two token as MedianA, because the medians to the
                // two equal legs are equal in length.
                targetModel.putTokensWithDefault(TriangleProperty.MedianB.ordinal(),
                        new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side);
            }
        } else if (configuration == TriangleProperty.Beta) {
            // Beta apex: base SideB, legs SideA and SideC. SideA, HeightA and Alpha act as the
            // leg-side representatives copied from the source.
            targetModel.putCopy(TriangleProperty.SideA.ordinal(),
                    sourceModel.getSlot(TriangleProperty.SideA.ordinal()));
            targetModel.putCopy(TriangleProperty.SideB.ordinal(),
                    sourceModel.getSlot(TriangleProperty.SideB.ordinal()));
            targetModel.putCopy(TriangleProperty.HeightB.ordinal(),
                    sourceModel.getSlot(TriangleProperty.HeightB.ordinal()));
            targetModel.putCopy(TriangleProperty.HeightA.ordinal(),
                    sourceModel.getSlot(TriangleProperty.HeightA.ordinal()));
            targetModel.putCopy(TriangleProperty.Area.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Area.ordinal()));
            targetModel.putCopy(TriangleProperty.Perimeter.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Perimeter.ordinal()));
            targetModel.putCopy(TriangleProperty.Alpha.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Alpha.ordinal()));
            targetModel.putCopy(TriangleProperty.Beta.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Beta.ordinal()));
            targetModel.putTokensWithDefault(TriangleProperty.MedianB.ordinal(),
                    new String[]{Messages.translate("m\u2081")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            targetModel.putTokensWithDefault(TriangleProperty.MedianA.ordinal(),
                    new String[]{Messages.translate("m\u2082")},
                    ColorPalette.lightBlueColor(), MeasureKind.Side);
            // SideA, HeightA and Alpha are mirrored into SideC, HeightC and Gamma. There is no
            // targetAngle choice in this branch, so targetAngle only affects the Gamma
            // configuration.
            if (extra) {
                targetModel.putCopy(TriangleProperty.SideC.ordinal(),
                        sourceModel.getSlot(TriangleProperty.SideA.ordinal()));
                targetModel.putCopy(TriangleProperty.HeightC.ordinal(),
                        sourceModel.getSlot(TriangleProperty.HeightA.ordinal()));
                targetModel.putCopy(TriangleProperty.Gamma.ordinal(),
                        sourceModel.getSlot(TriangleProperty.Alpha.ordinal()));
                targetModel.putTokensWithDefault(TriangleProperty.MedianC.ordinal(),
                        new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side);
            }
        } else if (configuration == TriangleProperty.Alpha) {
            // Alpha apex: base SideA, legs SideB and SideC, so SideB, HeightB and Beta represent
            // the leg side.
            targetModel.putCopy(TriangleProperty.SideA.ordinal(),
                    sourceModel.getSlot(TriangleProperty.SideA.ordinal()));
            targetModel.putCopy(TriangleProperty.SideB.ordinal(),
                    sourceModel.getSlot(TriangleProperty.SideB.ordinal()));
            targetModel.putCopy(TriangleProperty.HeightA.ordinal(),
                    sourceModel.getSlot(TriangleProperty.HeightA.ordinal()));
            targetModel.putCopy(TriangleProperty.HeightB.ordinal(),
                    sourceModel.getSlot(TriangleProperty.HeightB.ordinal()));
            targetModel.putCopy(TriangleProperty.Area.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Area.ordinal()));
            targetModel.putCopy(TriangleProperty.Perimeter.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Perimeter.ordinal()));
            targetModel.putCopy(TriangleProperty.Alpha.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Alpha.ordinal()));
            targetModel.putCopy(TriangleProperty.Beta.ordinal(),
                    sourceModel.getSlot(TriangleProperty.Beta.ordinal()));
            targetModel.putTokensWithDefault(TriangleProperty.MedianA.ordinal(),
                    new String[]{Messages.translate("m\u2081")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            targetModel.putTokensWithDefault(TriangleProperty.MedianB.ordinal(),
                    new String[]{Messages.translate("m\u2082")},
                    ColorPalette.lightBlueColor(), MeasureKind.Side);
            // The mirror source here is SideB, HeightB and Beta rather than SideA, because SideA
            // is the base in this configuration.
            if (extra) {
                targetModel.putCopy(TriangleProperty.SideC.ordinal(),
                        sourceModel.getSlot(TriangleProperty.SideB.ordinal()));
                targetModel.putCopy(TriangleProperty.HeightC.ordinal(),
                        sourceModel.getSlot(TriangleProperty.HeightB.ordinal()));
                targetModel.putCopy(TriangleProperty.Gamma.ordinal(),
                        sourceModel.getSlot(TriangleProperty.Beta.ordinal()));
                targetModel.putTokensWithDefault(TriangleProperty.MedianC.ordinal(),
                        new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side);
            }
        }
        // Runs after the branch for every configuration when extra is set. HalfPerimeter is copied
        // from the source, while the sine, cosine, inradius and circumradius slots only get
        // default tokens; each trigonometric token is a function name from ExprTags followed by
        // the angle letter.
        if (extra) {
            targetModel.putCopy(TriangleProperty.HalfPerimeter.ordinal(),
                    sourceModel.getSlot(TriangleProperty.HalfPerimeter.ordinal()));
            targetModel.putTokensWithDefault(TriangleProperty.SineAlpha.ordinal(),
                    new String[]{ExprTags.sinName, "\u03b1"}, ColorPalette.violetColor(),
                    MeasureKind.Angle);
            targetModel.putTokensWithDefault(TriangleProperty.SineBeta.ordinal(),
                    new String[]{ExprTags.sinName, "\u03b2"},
                    ColorPalette.violetColor(), MeasureKind.Angle);
            targetModel.putTokensWithDefault(TriangleProperty.SineGamma.ordinal(),
                    new String[]{ExprTags.sinName, "\u03b3"},
                    ColorPalette.violetColor(), MeasureKind.Angle);
            targetModel.putTokensWithDefault(TriangleProperty.CosineAlpha.ordinal(),
                    new String[]{ExprTags.cosName, "\u03b1"},
                    ColorPalette.violetColor(), MeasureKind.Angle);
            targetModel.putTokensWithDefault(TriangleProperty.CosineBeta.ordinal(),
                    new String[]{ExprTags.cosName, "\u03b2"},
                    ColorPalette.violetColor(), MeasureKind.Angle);
            targetModel.putTokensWithDefault(TriangleProperty.CosineGamma.ordinal(),
                    new String[]{ExprTags.cosName, "\u03b3"},
                    ColorPalette.violetColor(), MeasureKind.Angle);
            targetModel.putTokensWithDefault(TriangleProperty.Inradius.ordinal(),
                    new String[]{"r"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
            targetModel.putTokensWithDefault(TriangleProperty.Circumradius.ordinal(),
                    new String[]{"R"}, ColorPalette.defaultOrangeColor(), MeasureKind.Side);
        }
        return targetModel;
    }

    private void setConfiguration(TriangleProperty configuration) {
        this.configuration = configuration;
    }

    /**
     * Maps TriangleProperty ordinals (autoboxed to Integer keys in a raw map) to translated labels
     * for the chosen configuration. LinkedHashMap keeps insertion order, so sides come first, then
     * heights, area, perimeter, angles and medians, and HalfPerimeter last.
     */
    public static LinkedHashMap buildLabels(TriangleProperty configuration) {
        LinkedHashMap table = new LinkedHashMap();
        // Across the three branches each role keeps the same label text (base, leg, height to
        // base, height to leg, apex angle, base angle), and only the property it is attached to
        // changes. Only one leg and one base angle are labelled; the mirrored ones get no entry.
        if (configuration == TriangleProperty.Gamma) {
            table.put(TriangleProperty.SideA.ordinal(), Messages.translate("Rami\u0119"));
            table.put(TriangleProperty.SideC.ordinal(), Messages.translate("Podstawa"));
            table.put(TriangleProperty.HeightC.ordinal(), Messages.translate("Wysoko\u015b\u0107 opuszczona na podstaw\u0119"));
            table.put(TriangleProperty.HeightA.ordinal(), Messages.translate("Wysoko\u015b\u0107 opuszczona na rami\u0119"));
            table.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            table.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obw\u00f3d"));
            table.put(TriangleProperty.Alpha.ordinal(), Messages.translate("K\u0105t przy podstawie"));
            table.put(TriangleProperty.Gamma.ordinal(), Messages.translate("K\u0105t mi\u0119dzy ramionami"));
            table.put(TriangleProperty.MedianC.ordinal(), Messages.translate("\u015arodkowa opuszczona na podstaw\u0119"));
            table.put(TriangleProperty.MedianA.ordinal(), Messages.translate("\u015arodkowa opuszczona na rami\u0119"));
        } else if (configuration == TriangleProperty.Beta) {
            table.put(TriangleProperty.SideA.ordinal(), Messages.translate("Rami\u0119"));
            table.put(TriangleProperty.SideB.ordinal(), Messages.translate("Podstawa"));
            table.put(TriangleProperty.HeightB.ordinal(), Messages.translate("Wysoko\u015b\u0107 opuszczona na podstaw\u0119"));
            table.put(TriangleProperty.HeightA.ordinal(), Messages.translate("Wysoko\u015b\u0107 opuszczona na rami\u0119"));
            table.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            table.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obw\u00f3d"));
            table.put(TriangleProperty.Alpha.ordinal(), Messages.translate("K\u0105t przy podstawie"));
            table.put(TriangleProperty.Beta.ordinal(), Messages.translate("K\u0105t mi\u0119dzy ramionami"));
            table.put(TriangleProperty.MedianB.ordinal(), Messages.translate("\u015arodkowa opuszczona na podstaw\u0119"));
            table.put(TriangleProperty.MedianA.ordinal(), Messages.translate("\u015arodkowa opuszczona na rami\u0119"));
        } else if (configuration == TriangleProperty.Alpha) {
            table.put(TriangleProperty.SideA.ordinal(), Messages.translate("Podstawa"));
            table.put(TriangleProperty.SideB.ordinal(), Messages.translate("Rami\u0119"));
            table.put(TriangleProperty.HeightA.ordinal(), Messages.translate("Wysoko\u015b\u0107 opuszczona na podstaw\u0119"));
            table.put(TriangleProperty.HeightB.ordinal(), Messages.translate("Wysoko\u015b\u0107 opuszczona na rami\u0119"));
            table.put(TriangleProperty.Area.ordinal(), Messages.translate("Pole"));
            table.put(TriangleProperty.Perimeter.ordinal(), Messages.translate("Obw\u00f3d"));
            table.put(TriangleProperty.Alpha.ordinal(), Messages.translate("K\u0105t mi\u0119dzy ramionami"));
            table.put(TriangleProperty.Beta.ordinal(), Messages.translate("K\u0105t przy podstawie"));
            table.put(TriangleProperty.MedianA.ordinal(), Messages.translate("\u015arodkowa opuszczona na podstaw\u0119"));
            table.put(TriangleProperty.MedianB.ordinal(), Messages.translate("\u015arodkowa opuszczona na rami\u0119"));
        }
        // Added for every configuration and independent of extra, whereas buildSymbolTable adds
        // the HalfPerimeter symbol only with extra. An unrecognised configuration yields a map
        // holding only this entry.
        table.put(TriangleProperty.HalfPerimeter.ordinal(), Messages.translate("Po\u0142owa obwodu"));
        return table;
    }

    /**
     * Builds a new ArgumentTable of display tokens, each slot with a translated symbol, a
     * ColorPalette colour and a MeasureKind of side, area or angle. Both equal legs and both base
     * angles share one symbol. With extra, the mirrored slots are added through putOptionalTokens
     * carrying the same symbol as their counterpart.
     */
    public static ArgumentTable buildSymbolTable(TriangleProperty configuration, boolean extra) {
        ArgumentTable table = new ArgumentTable();
        // The base SideC gets its own letter and the height to it a plain h. The leg, its height
        // and the base angle carry symbols that the mirrored slots reuse below.
        if (configuration == TriangleProperty.Gamma) {
            table.putTokensWithDefault(TriangleProperty.SideA.ordinal(),
                    new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.SideC.ordinal(),
                    new String[]{Messages.translate("c")}, ColorPalette.orangeColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.HeightC.ordinal(),
                    new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.HeightA.ordinal(),
                    new String[]{Messages.translate("h\u2081")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.Area.ordinal(),
                    new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
            table.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(),
                    new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(),
                    MeasureKind.Area);
            table.putTokensWithDefault(TriangleProperty.Alpha.ordinal(),
                    new String[]{Messages.translate("\u03b1")},
                    ColorPalette.violetColor(), MeasureKind.Angle);
            table.putTokensWithDefault(TriangleProperty.Gamma.ordinal(),
                    new String[]{Messages.translate("\u03b3")}, ColorPalette.violetColor(),
                    MeasureKind.Angle);
            table.putTokensWithDefault(TriangleProperty.MedianC.ordinal(),
                    new String[]{Messages.translate("m\u2081")}, ColorPalette.lightBlueColor(),
                    MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.MedianA.ordinal(),
                    new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                    MeasureKind.Side);
            // The mirrored leg, height, base angle and median reuse the symbols of SideA, HeightA,
            // Alpha and MedianA, so equal quantities appear under one name.
            if (extra) {
                table.putOptionalTokens(TriangleProperty.SideB.ordinal(),
                        new String[]{Messages.translate("a")}, ColorPalette.orangeColor(),
                        MeasureKind.Side, true);
                table.putOptionalTokens(TriangleProperty.HeightB.ordinal(),
                        new String[]{Messages.translate("h\u2081")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side, true);
                table.putOptionalTokens(TriangleProperty.Beta.ordinal(),
                        new String[]{Messages.translate("\u03b1")}, ColorPalette.violetColor(),
                        MeasureKind.Angle, true);
                table.putOptionalTokens(TriangleProperty.MedianB.ordinal(),
                        new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side, true);
            }
        } else if (configuration == TriangleProperty.Beta) {
            // Beta apex: SideB is the base with height h, and SideA with HeightA, Alpha and
            // MedianA are the leg-side slots.
            table.putTokensWithDefault(TriangleProperty.SideA.ordinal(),
                    new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.SideB.ordinal(),
                    new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.HeightB.ordinal(),
                    new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.HeightA.ordinal(),
                    new String[]{Messages.translate("h\u2081")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.Area.ordinal(),
                    new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
            table.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(),
                    new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(),
                    MeasureKind.Area);
            table.putTokensWithDefault(TriangleProperty.Alpha.ordinal(),
                    new String[]{Messages.translate("\u03b1")},
                    ColorPalette.violetColor(), MeasureKind.Angle);
            table.putTokensWithDefault(TriangleProperty.Beta.ordinal(),
                    new String[]{Messages.translate("\u03b2")}, ColorPalette.violetColor(),
                    MeasureKind.Angle);
            table.putTokensWithDefault(TriangleProperty.MedianB.ordinal(),
                    new String[]{Messages.translate("m\u2081")}, ColorPalette.lightBlueColor(),
                    MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.MedianA.ordinal(),
                    new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                    MeasureKind.Side);
            // Mirrors the SideA, HeightA, Alpha and MedianA symbols into the C slots.
            if (extra) {
                table.putOptionalTokens(TriangleProperty.SideC.ordinal(),
                        new String[]{Messages.translate("a")}, ColorPalette.orangeColor(),
                        MeasureKind.Side, true);
                table.putOptionalTokens(TriangleProperty.HeightC.ordinal(),
                        new String[]{Messages.translate("h\u2081")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side, true);
                table.putOptionalTokens(TriangleProperty.Gamma.ordinal(),
                        new String[]{Messages.translate("\u03b1")}, ColorPalette.violetColor(),
                        MeasureKind.Angle, true);
                table.putOptionalTokens(TriangleProperty.MedianC.ordinal(),
                        new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side, true);
            }
        } else if (configuration == TriangleProperty.Alpha) {
            // In this configuration the leg height uses subscript two rather than the subscript
            // one used for Gamma and Beta, and the mirrored HeightC follows it.
            table.putTokensWithDefault(TriangleProperty.SideA.ordinal(),
                    new String[]{Messages.translate("a")}, ColorPalette.orangeColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.SideB.ordinal(),
                    new String[]{Messages.translate("b")}, ColorPalette.orangeColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.HeightA.ordinal(),
                    new String[]{Messages.translate("h")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.HeightB.ordinal(),
                    new String[]{Messages.translate("h\u2082")}, ColorPalette.lightBlueColor(), MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.Area.ordinal(),
                    new String[]{Messages.translate("P")}, ColorPalette.redColor(), MeasureKind.Area);
            table.putTokensWithDefault(TriangleProperty.Perimeter.ordinal(),
                    new String[]{Messages.translate("Obw")}, ColorPalette.redFallbackColor(),
                    MeasureKind.Area);
            table.putTokensWithDefault(TriangleProperty.Alpha.ordinal(),
                    new String[]{Messages.translate("\u03b1")},
                    ColorPalette.violetColor(), MeasureKind.Angle);
            table.putTokensWithDefault(TriangleProperty.Beta.ordinal(),
                    new String[]{Messages.translate("\u03b2")}, ColorPalette.violetColor(),
                    MeasureKind.Angle);
            table.putTokensWithDefault(TriangleProperty.MedianA.ordinal(),
                    new String[]{Messages.translate("m\u2081")}, ColorPalette.lightBlueColor(),
                    MeasureKind.Side);
            table.putTokensWithDefault(TriangleProperty.MedianB.ordinal(),
                    new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                    MeasureKind.Side);
            if (extra) {
                table.putOptionalTokens(TriangleProperty.SideC.ordinal(),
                        new String[]{Messages.translate("b")}, ColorPalette.orangeColor(),
                        MeasureKind.Side, true);
                table.putOptionalTokens(TriangleProperty.HeightC.ordinal(),
                        new String[]{Messages.translate("h\u2082")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side, true);
                table.putOptionalTokens(TriangleProperty.Gamma.ordinal(),
                        new String[]{Messages.translate("\u03b2")}, ColorPalette.violetColor(),
                        MeasureKind.Angle, true);
                table.putOptionalTokens(TriangleProperty.MedianC.ordinal(),
                        new String[]{Messages.translate("m\u2082")}, ColorPalette.lightBlueColor(),
                        MeasureKind.Side, true);
            }
        }
        // The HalfPerimeter symbol is added only with extra, whatever the configuration.
        if (extra) {
            table.putOptionalTokens(TriangleProperty.HalfPerimeter.ordinal(),
                    new String[]{Messages.translate("s")}, ColorPalette.redFallbackColor(), MeasureKind.Area, true);
        }
        return table;
    }

    /**
     * Replaces the cached base label. Passing null makes the next getSideLabels call format it
     * again from the table.
     */
    public void setSideLabels(String[] labels) {
        this.sideLabels = labels;
    }

    /**
     * No substitutions, so the formula shows only table symbols: perimeter = base + 2*leg.
     */
    @Override
    public FormatState perimeterFormula() {
        return buildPerimeterExpression(null, null);
    }

    /**
     * Writes apex + 2*baseAngle = 180, valid because the two base angles are equal. Example: apex
     * 40 and base angle 70 give 40 + 140 = 180. The numbers are plain text and no substitution map
     * is applied.
     */
    @Override
    public FormatState angleSumFormula() {
        ExpressionFormatter builder = new ExpressionFormatter(this.model);
        builder.addTokenAt("", this.configuration.ordinal());
        builder.addToken(" + ");
        builder.addToken("2");
        builder.addTokenAt("*", this.otherAngle.ordinal());
        builder.addToken(" = ");
        builder.addToken("180");
        return builder.build(null);
    }

    /**
     * var chooses which side is solved for; buildSideExpression treats the base and any other var
     * differently.
     */
    @Override
    public FormatState sidesFromPerimeter(int var) {
        return buildSideExpression(var, null, null);
    }

    /**
     * Plain form of areaFromAnglesWith without substitutions.
     */
    @Override
    public FormatState areaFromAngles(int var) {
        return areaFromAnglesWith(var, null, null, null);
    }

    /**
     * Only the apex angle is handled here. Any other var goes to the superclass with all three
     * expressions passed through unchanged.
     */
    @Override
    public FormatState areaFromAnglesWith(int var, MathNode exprA, MathNode exprB, MathNode exprC) {
        // For the apex, area = leg squared times the sine of the apex, halved. Example: leg 10 and
        // apex 30 degrees give 100 * 0.5 / 2 = 25.
        if (var == configuration.ordinal()) {
            ExpressionFormatter builder = new ExpressionFormatter(model);
            builder.addFromToken(termAt(TriangleProperty.Area.ordinal()));
            builder.addToken(" = ");
            builder.addToken(ExprTags.fractionStart);
            builder.addTokenWith(ExprTags.counterStart, sideSecond.ordinal(), FormatSpan.FormatMode.IfNotNaturalOrPI);
            builder.addToken(ExprTags.powStart);
            builder.addToken("2");
            builder.addToken(ExprTags.powEnd);
            builder.addToken("*");
            builder.addTokenAt(ExprTags.sinName, var);
            builder.addToken(ExprTags.counterEnd);
            builder.addToken(ExprTags.denominatorStart);
            builder.addToken("2");
            builder.addToken(ExprTags.denominatorEnd);
            builder.addToken(ExprTags.fractionEnd);
            // The map stays null when no expression is given. exprA replaces the leg slot and
            // exprC the apex angle, keyed by their ordinals.
            HashMap subst = null;
            if (exprA != null || exprB != null || exprC != null) {
                subst = new HashMap();
                if (exprA != null) {
                    subst.put(sideSecond.ordinal(), exprA);
                }
                if (exprC != null) {
                    subst.put(var, exprC);
                }
            }
            return builder.build(subst);
        } else {
            return super.areaFromAnglesWith(var, exprA, exprB, exprC);
        }
    }

    /**
     * Plain form of buildAngleExpression without substitution.
     */
    public FormatState angleExpression(int var) {
        return buildAngleExpression(var, null);
    }

    /**
     * Solves one angle from the other. When var is the apex, apex = 180 - 2*baseAngle; for any
     * other var it writes (180 - apex)/2. Example: base angle 70 gives apex 180 - 140 = 40, and
     * apex 40 gives base angle (180 - 40)/2 = 70.
     */
    public FormatState buildAngleExpression(int var, MathNode subst) {
        int angleVar;
        // angleVar is the angle on the right-hand side: the base angle otherAngle when solving for
        // the apex, the apex otherwise.
        if (var == this.configuration.ordinal()) {
            angleVar = this.otherAngle.ordinal();
        } else {
            angleVar = this.configuration.ordinal();
        }
        int angleState = angleVar;
        ExpressionFormatter builder = new ExpressionFormatter(this.model);
        builder.addFromToken(this.termAt(var));
        builder.addToken(" = ");
        if (var == this.configuration.ordinal()) {
            builder.addToken("180");
            builder.addToken(" - ");
            builder.addToken("2");
            builder.addTokenWith("*", angleState, FormatSpan.FormatMode.NotDisplay);
        } else {
            builder.addToken(ExprTags.fractionStart);
            builder.addToken(ExprTags.counterStart);
            builder.addToken("180");
            builder.addTokenWith(" - ", angleState, FormatSpan.FormatMode.NotDisplay);
            builder.addToken(ExprTags.counterEnd);
            builder.addToken(ExprTags.denominatorStart);
            builder.addToken("2");
            builder.addToken(ExprTags.denominatorEnd);
            builder.addToken(ExprTags.fractionEnd);
        }
        // subst replaces the right-hand angle, never var itself, so a caller can plug in the known
        // value of the angle being solved from.
        HashMap subsMap = null;
        if (subst != null) {
            subsMap = new HashMap();
            subsMap.put(angleState, subst);
        }
        return builder.build(subsMap);
    }

    /**
     * The base angle other than otherAngle; Beta in the Gamma configuration.
     */
    public TriangleProperty getAngleBetween() {
        return this.angleBetween;
    }

    /**
     * The base angle used by the angle-sum and angle formulas.
     */
    public TriangleProperty getOtherAngle() {
        return this.otherAngle;
    }

    /**
     * The apex angle, identical to the configuration.
     */
    public TriangleProperty getKnownAngle() {
        return this.configuration;
    }

    /**
     * Formats the apex symbol once. It copies the table's term for the apex into slot 0 of a
     * temporary ArgumentTable, runs ArithmeticFormatter.formatRoot over it and caches the strings,
     * so later changes to model do not reach the cached value.
     */
    public String[] getKindLabels() {
        if (this.kindLabels == null) {
            ArgumentTable table = new ArgumentTable();
            // Slot 0 is used because the temporary table holds only this one term.
            table.putCopy(0, this.termAt(getKnownAngle().ordinal()));
            ArithmeticFormatter nf = new ArithmeticFormatter(table);
            this.kindLabels = nf.formatRoot();
        }
        return this.kindLabels;
    }

    /**
     * Same lazy formatting as getKindLabels, but for the base side. Unlike kindLabels, this cache
     * can be replaced or cleared through setSideLabels.
     */
    public String[] getSideLabels() {
        if (this.sideLabels == null) {
            ArgumentTable table = new ArgumentTable();
            table.putCopy(0, this.termAt(getSideFirst().ordinal()));
            ArithmeticFormatter nf = new ArithmeticFormatter(table);
            this.sideLabels = nf.formatRoot();
        }
        return this.sideLabels;
    }

    /**
     * Height dropped onto the base.
     */
    public TriangleProperty getHeightFirst() {
        return this.heightFirst;
    }

    /**
     * Height onto the leg sideThird.
     */
    public TriangleProperty getHeightThird() {
        return this.heightThird;
    }

    /**
     * Height onto the leg sideSecond.
     */
    public TriangleProperty getHeightSecond() {
        return this.heightSecond;
    }

    /**
     * Median to the base.
     */
    public TriangleProperty getMedianFirst() {
        return this.medianFirst;
    }

    /**
     * Median to the leg sideSecond.
     */
    public TriangleProperty getMedianSecond() {
        return this.medianSecond;
    }

    /**
     * Writes perimeter = base + 2*leg. Example: base 6 and legs 5 give 6 + 2*5 = 16. exprA
     * replaces the base and exprB the leg, and with neither given the substitution map stays null.
     */
    public FormatState buildPerimeterExpression(MathNode exprA, MathNode exprB) {
        ExpressionFormatter builder = new ExpressionFormatter(this.model);
        builder.addFromToken(this.termAt(TriangleProperty.Perimeter.ordinal()));
        builder.addTokenWith(" = ", sideFirst.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(" + ");
        builder.addToken("2");
        builder.addTokenWith("*", sideSecond.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        HashMap subst = null;
        if (exprA != null || exprB != null) {
            subst = new HashMap();
            if (exprA != null) {
                subst.put(sideFirst.ordinal(), exprA);
            }
            if (exprB != null) {
                subst.put(sideSecond.ordinal(), exprB);
            }
        }
        return builder.build(subst);
    }

    /**
     * Base, the side opposite the apex.
     */
    public TriangleProperty getSideFirst() {
        return this.sideFirst;
    }

    /**
     * Solves a side from the perimeter. For the base, base = perimeter - 2*leg; for any other var,
     * leg = (perimeter - base)/2. With perimeter 16: leg 5 gives base 16 - 10 = 6, and base 6
     * gives leg (16 - 6)/2 = 5.
     */
    public FormatState buildSideExpression(int var, MathNode exprA, MathNode exprB) {
        ExpressionFormatter builder = new ExpressionFormatter(this.model);
        builder.addFromToken(this.termAt(var));
        TriangleProperty varOther;
        // varOther is the side on the right-hand side: the leg when solving for the base, the base
        // otherwise. exprB is keyed to it below, so the substituted value always goes to the side
        // solved from.
        if (var == sideFirst.ordinal()) {
            varOther = sideSecond;
        } else {
            varOther = sideFirst;
        }
        if (var != sideFirst.ordinal()) {
            builder.addToken(" = ");
            builder.addToken(ExprTags.fractionStart);
            builder.addTokenWith(ExprTags.counterStart,
                    TriangleProperty.Perimeter.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
            builder.addTokenWith(" - ", varOther.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
            builder.addToken(ExprTags.counterEnd);
            builder.addToken(ExprTags.denominatorStart);
            builder.addToken("2");
            builder.addToken(ExprTags.denominatorEnd);
            builder.addToken(ExprTags.fractionEnd);
        } else {
            builder.addTokenWith(" = ",
                    TriangleProperty.Perimeter.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
            builder.addToken(" - ");
            builder.addToken("2");
            builder.addTokenWith("*", varOther.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        }
        // exprA always replaces the perimeter and exprB the right-hand side, whichever direction
        // is solved.
        HashMap subst = null;
        if (exprA != null || exprB != null) {
            subst = new HashMap();
            if (exprA != null) {
                subst.put(TriangleProperty.Perimeter.ordinal(), exprA);
            }
            if (exprB != null) {
                subst.put(varOther.ordinal(), exprB);
            }
        }
        return builder.build(subst);
    }

    /**
     * Plain form of buildSecondSideExpression without substitutions.
     */
    public FormatState secondSideExpression() {
        return this.buildSecondSideExpression(null, null);
    }

    /**
     * Inverts the apex area formula for the leg: leg = sqrt(2*area / sin(apex)). Example: area 25
     * and apex 30 degrees give sqrt(50 / 0.5) = 10. exprA replaces the area and exprB the apex
     * angle.
     */
    public FormatState buildSecondSideExpression(MathNode exprA, MathNode exprB) {
        ExpressionFormatter builder = new ExpressionFormatter(this.model);
        builder.addFromToken(this.termAt(this.sideSecond.ordinal()));
        builder.addToken(" = ");
        builder.addToken(ExprTags.sqrtStart);
        builder.addToken(ExprTags.fractionStart);
        builder.addToken(ExprTags.counterStart);
        builder.addToken("2");
        builder.addTokenWith("*", TriangleProperty.Area.ordinal(), FormatSpan.FormatMode.IfNotSimpleOrRoot);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        // sin(apex) sits in the denominator, so the formula needs a nonzero sine, which holds for
        // any apex strictly between 0 and 180 degrees.
        builder.addTokenAt(ExprTags.sinName, this.configuration.ordinal());
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        builder.addToken(ExprTags.sqrtEnd);
        HashMap subst = null;
        if (exprA != null || exprB != null) {
            subst = new HashMap();
            if (exprA != null) {
                subst.put(TriangleProperty.Area.ordinal(), exprA);
            }
            if (exprB != null) {
                subst.put(this.configuration.ordinal(), exprB);
            }
        }
        return builder.build(subst);
    }

    /**
     * The sides from half the known angle, as the height heightFirst halves the triangle:
     * sideSecond = heightFirst / cos(known/2), sideSecond = sideFirst / (2*sin(known/2)) and
     * sideFirst = 2*sideSecond*sin(known/2). exprA substitutes the side or height it comes from,
     * exprB the known angle.
     */
    public FormatState buildHalfAngleExpression(int var, int from, MathNode exprA, MathNode exprB) {
        // For the base it emits 2 * from * trig(apex/2). For any other var it opens a fraction
        // with from as numerator and closes it after the trig term. Example: base 12 and apex 60
        // give leg 12 / (2*sin 30) = 12, and height to base 12*cos 30, about 10.39, gives leg
        // 10.39 / cos 30 = 12.
        ExpressionFormatter builder = new ExpressionFormatter(this.model);
        builder.addFromToken(this.termAt(var));
        builder.addToken(" = ");
        // The base branch has no outer fraction, so the trig term is multiplied directly.
        if (var == this.sideFirst.ordinal()) {
            builder.addToken("2");
            builder.addTokenWith("*", from, FormatSpan.FormatMode.IfNotSimpleOrRoot);
            builder.addToken("*");
        } else {
            builder.addToken(ExprTags.fractionStart);
            builder.addTokenWith(ExprTags.counterStart, from, FormatSpan.FormatMode.NotDisplay);
            builder.addToken(ExprTags.counterEnd);
            builder.addToken(ExprTags.denominatorStart);
            // Only a base given as from needs the factor 2 in the denominator, since half the
            // base, not the whole, is the leg's projection onto the base.
            if (from == this.sideFirst.ordinal()) {
                builder.addToken("2");
                builder.addToken("*");
            }
        }
        // cos is chosen only when from is the height to the base; every other from gets sin.
        builder.addToken(from == this.heightFirst.ordinal() ? ExprTags.cosName : ExprTags.sinName);
        builder.addToken(ExprTags.fractionStart);
        // The half angle is written as a nested fraction apex/2 inside the trig call.
        builder.addTokenWith(ExprTags.counterStart, this.configuration.ordinal(), FormatSpan.FormatMode.NotDisplay);
        builder.addToken(ExprTags.counterEnd);
        builder.addToken(ExprTags.denominatorStart);
        builder.addToken("2");
        builder.addToken(ExprTags.denominatorEnd);
        builder.addToken(ExprTags.fractionEnd);
        // Closes the outer denominator and fraction opened in the non-base branch. The base branch
        // opened neither, so both layouts end balanced.
        if (var != this.sideFirst.ordinal()) {
            builder.addToken(ExprTags.denominatorEnd);
            builder.addToken(ExprTags.fractionEnd);
        }
        // exprA replaces whichever slot from names, and exprB the apex angle.
        HashMap subst = null;
        if (exprA != null || exprB != null) {
            subst = new HashMap();
            if (exprA != null) {
                subst.put(from, exprA);
            }
            if (exprB != null) {
                subst.put(this.configuration.ordinal(), exprB);
            }
        }
        return builder.build(subst);
    }

    /**
     * The second leg, equal in length to sideSecond.
     */
    public TriangleProperty getSideThird() {
        return this.sideThird;
    }

    /**
     * The leg used by the perimeter, area, side and half-angle formulas.
     */
    public TriangleProperty getSideSecond() {
        return this.sideSecond;
    }
}
