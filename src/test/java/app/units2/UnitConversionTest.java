/*
 * Exercises the unit conversion sheets from UnitModelFactory along two paths. Most tests parse
 * keypad tokens with ExpressionParser, reset the sheet, pass the node to evaluate, and then read
 * cell values or directions. shownAfterTyping instead drives the screen presenter from ViewFactory
 * key by key and idles the main looper so its debounced update runs before another row's labels
 * are read. Together they cover one conversion per kind, exact fractions, which typed row feeds
 * the others, recomputing and clearing, refusals at a kind's bounds, and a global precision that
 * showing a value leaves as it was.
 */
package app.units2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cell.ItemState;
import app.cell.Row;
import app.expr.Direction;
import app.factory4.ViewFactory;
import app.formula.CalcSheetBase;
import app.formula.Diagnostics;
import math.ExpressionParser;
import math.MathNode;
import math.MathUtils;
import sum.Presenter;

@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

    /** The sheet the units screen opens for a kind (SessionScreen takes it from UnitModelFactory). */
    private static CalcSheetBase sheet(UnitCategory kind) {
        return UnitModelFactory.create(kind);
    }

    /**
     * Types the keypad tokens into a unit's row as the presenter does: reset the sheets, parse,
     * evaluate.
     */
    private static void type(CalcSheetBase sheet, int unit, String... tokens) {
        // Resetting first follows the presenter's order; tests that call type repeatedly on one
        // sheet expect only results of the latest value.
        sheet.resetSheets();
        // Null tokens pass a null node to evaluate, which is how a typed row is emptied.
        MathNode value = tokens == null ? null : new ExpressionParser(tokens).parse(sheet.hasCalculations());
        sheet.evaluate(unit, value);
    }

    private static double value(CalcSheetBase sheet, int unit) {
        // The cell is dereferenced directly, so this throws NullPointerException for a unit that
        // holds no value; tests use assertNull on getCellValue for those.
        return sheet.getCellValue(unit).getValue();
    }

    private static void assertConverts(UnitCategory kind, int from, int to, double expected, String... typed) {
        CalcSheetBase sheet = sheet(kind);
        type(sheet, from, typed);
        // The tolerance is relative, a millionth of the expected value: 11960 may be off by about
        // 0.012, and an expected 0 must come out exactly 0.
        assertEquals(kind.name(), expected, value(sheet, to), Math.abs(expected) * 1e-6);
    }

    /**
     * Opens the units screen's presenter for a kind, as ParameterPresenterFactory does for the unit
     * category, selects a unit's row, presses the keys and lets the presenter's debounced update
     * run; returns what another unit's row then shows.
     */
    private static String shownAfterTyping(UnitCategory kind, int from, int to, String keys) {
        Presenter screen = new ViewFactory().createPresenter(kind, RuntimeEnvironment.getApplication());
        Row typed = null;
        Row shown = null;
        // Rows are matched by index against the unit ordinals; if none matches the target, shown
        // stays null and getState throws.
        for (Object o : screen.getRows(null)) {
            Row row = (Row) o;
            if (row.getIndex() == from) typed = row;
            if (row.getIndex() == to) shown = row;
        }
        screen.selectRow(typed);
        for (char key : keys.toCharArray()) {
            // Each character is a separate key: "2.5" is pressed as 2, . and 5, and "-40" starts
            // with the minus key.
            screen.insertSymbol(String.valueOf(key));
        }
        // Advancing the main looper by 500 ms runs tasks posted with up to that delay, the
        // debounced update among them; the state check after it confirms that the conversion
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ItemState.Calculated, shown.getState());
        // Labels are joined with spaces, so a sign and its digits held in separate labels read as
        // "- 40".
        return String.join(" ", shown.getLabels());
    }

    @Test
    public void typedValueIsConvertedForEveryKind() {
        // One conversion per kind through the presenter, for example 2.5 km = 2500 m, 10 m/s · 3.6
        // = 36 km/h, 1 kB = 1024 B · 8 = 8192 bit and 1 kWh = 1000 W · 3600 s = 3600000 J.
        assertEquals("2500", shownAfterTyping(UnitCategory.Length,
                LengthUnit.Kilometr.ordinal(), LengthUnit.Metr.ordinal(), "2.5"));
        assertEquals("20000", shownAfterTyping(UnitCategory.Area,
                AreaUnit.Hektar.ordinal(), AreaUnit.Metr2.ordinal(), "2"));
        assertEquals("3000", shownAfterTyping(UnitCategory.Volume,
                VolumeUnit.Litr.ordinal(), VolumeUnit.Mililitr.ordinal(), "3"));
        assertEquals("4000", shownAfterTyping(UnitCategory.Mass,
                WeightUnit.Kilogram.ordinal(), WeightUnit.Gram.ordinal(), "4"));
        assertEquals("36", shownAfterTyping(UnitCategory.Speed,
                SpeedUnit.MetrNaSekunde.ordinal(), SpeedUnit.KilometrNaGodzine.ordinal(), "10"));
        assertEquals("8192", shownAfterTyping(UnitCategory.Data,
                DataUnit.Kilobajt.ordinal(), DataUnit.Bit.ordinal(), "1"));
        // −40 is where the Celsius and Fahrenheit scales meet, so the number passes through
        // unchanged.
        assertEquals("- 40", shownAfterTyping(UnitCategory.Temperature,
                TemperatureScale.Celsjusz.ordinal(), TemperatureScale.Fahrenheit.ordinal(), "-40"));
        assertEquals("100000", shownAfterTyping(UnitCategory.Pressure,
                PressureUnit.Bar.ordinal(), PressureUnit.Pascal.ordinal(), "1"));
        assertEquals("7200", shownAfterTyping(UnitCategory.Time,
                TimeUnit.Godzina.ordinal(), TimeUnit.Sekunda.ordinal(), "2"));
        assertEquals("3000", shownAfterTyping(UnitCategory.Power,
                PowerUnit.Kilowat.ordinal(), PowerUnit.Wat.ordinal(), "3"));
        assertEquals("3600000", shownAfterTyping(UnitCategory.Energy,
                EnergyUnit.Kilowatogodzina.ordinal(), EnergyUnit.Joul.ordinal(), "1"));
    }

    @Test
    public void resultStaysAnExactFraction() {
        CalcSheetBase length = sheet(UnitCategory.Length);
        // toStrings gives the cell's markup tokens; 127/50 inside fraction tags shows that the
        // value is kept as a reduced ratio rather than the decimal 2.54.
        type(length, LengthUnit.Cal.ordinal(), "1");
        // 1 in = 254/100 cm, reduced.
        assertArrayEquals(new String[] { "<fraction>", "<counter>", "127", "<\\counter>", "<denominator>", "50",
                "<\\denominator>", "<\\fraction>" }, length.getCellValue(LengthUnit.Centymetr.ordinal()).toStrings());
    }

    @Test
    public void typedRowsAreInputsAndTheFirstListedSourceWins() {
        CalcSheetBase length = sheet(UnitCategory.Length);
        type(length, LengthUnit.Metr.ordinal(), "2");
        // The typed row becomes Input and a row computed from it becomes Output.
        assertEquals(Direction.Input, length.getDirection(LengthUnit.Metr.ordinal()));
        assertEquals(Direction.Output, length.getDirection(LengthUnit.Kilometr.ordinal()));

        // A second, inconsistent row: neither typed row is overwritten, and centimetres come from
        // metres, which the centimetre chain lists before kilometres.
        type(length, LengthUnit.Kilometr.ordinal(), "5");
        assertEquals(2, value(length, LengthUnit.Metr.ordinal()), 0);
        assertEquals(5, value(length, LengthUnit.Kilometr.ordinal()), 0);
        // Metres give 2 · 100 = 200 cm; taking kilometres would give 500000, and a tolerance of 0
        // allows neither rounding nor the other source.
        assertEquals(200, value(length, LengthUnit.Centymetr.ordinal()), 0);
    }

    @Test
    public void retypingOrClearingAValueRecomputesTheOthers() {
        CalcSheetBase length = sheet(UnitCategory.Length);
        type(length, LengthUnit.Metr.ordinal(), "2");
        type(length, LengthUnit.Metr.ordinal(), "5");
        // Only the latest value counts: 5 m is 0.005 km, not the 0.002 km left by the first
        // typing.
        assertEquals(0.005, value(length, LengthUnit.Kilometr.ordinal()), 1e-12);

        type(length, LengthUnit.Metr.ordinal(), (String[]) null);
        for (LengthUnit unit : LengthUnit.values()) {
            assertNull(unit.name(), length.getCellValue(unit.ordinal()));
        }
        // Clearing the only typed row empties every cell and leaves no row marked as output.
        assertEquals(0, length.getOutputIds().size());
    }

    @Test
    public void factorsBetweenMetricAndImperialUnits() {
        // Both lines hold only if 1 m² converts to 1.196 yd² within a millionth; a hectare is
        // 10000 m², so it gives 11960 yd² with ±0.012 allowed.
        assertConverts(UnitCategory.Area, AreaUnit.Hektar.ordinal(), AreaUnit.Jard2.ordinal(), 11960, "1");
        assertConverts(UnitCategory.Area, AreaUnit.Metr2.ordinal(), AreaUnit.Jard2.ordinal(), 1.196, "1");
        // A UK pint is 568.26125 ml or 56.826125 cl, and a US gallon is 3785.411784 ml or
        // 378.541178 cl, each pair a factor of 10 apart.
        assertConverts(UnitCategory.Volume,
                VolumeUnit.PintaUK.ordinal(), VolumeUnit.Mililitr.ordinal(), 568.26125, "1");
        assertConverts(UnitCategory.Volume,
                VolumeUnit.PintaUK.ordinal(), VolumeUnit.Centylitr.ordinal(), 56.826125, "1");
        assertConverts(UnitCategory.Volume,
                VolumeUnit.GalonUS.ordinal(), VolumeUnit.Centylitr.ordinal(), 378.541178, "1");
        assertConverts(UnitCategory.Volume,
                VolumeUnit.GalonUS.ordinal(), VolumeUnit.Mililitr.ordinal(), 3785.411784, "1");
    }

    @Test
    public void millimetresAndInchesGiveTheLeaguesAndNauticalUnitsToTwoDigits() {
        // 1 mm is 1/185200 cable, 1/1852000 nautical mile; 1 in 1/190080 league, 0.0254/5556 nautical league.
        assertEquals("0.0054", shownAfterTyping(UnitCategory.Length, LengthUnit.Milimetr.ordinal(), LengthUnit.Kabel.ordinal(), "1000"));
        assertEquals("0.00054", shownAfterTyping(UnitCategory.Length, LengthUnit.Milimetr.ordinal(), LengthUnit.MilaMorska.ordinal(), "1000"));
        assertEquals("0.0053", shownAfterTyping(UnitCategory.Length, LengthUnit.Cal.ordinal(), LengthUnit.Liga.ordinal(), "1000"));
        // These values are shown to two significant digits: 1000 in is 25.4 m, and 25.4/5556 ≈
        // 0.00457 shows as 0.0046.
        assertEquals("0.0046", shownAfterTyping(UnitCategory.Length, LengthUnit.Cal.ordinal(), LengthUnit.LigaMorska.ordinal(), "1000"));
    }

    /** A week is 7/365 of a year and a month 30/365, to the six digits shown. */
    @Test
    public void weeksAndMonthsGiveTheirShareOfA365DayYear() {
        assertEquals("0.019178", shownAfterTyping(UnitCategory.Time, TimeUnit.Tydzien.ordinal(), TimeUnit.Rok.ordinal(), "1"));
        // 7/365 ≈ 0.0191781 rounds to 0.019178, and 30/365 ≈ 0.0821918 rounds to 0.082192.
        assertEquals("0.082192", shownAfterTyping(UnitCategory.Time, TimeUnit.Miesiac.ordinal(), TimeUnit.Rok.ordinal(), "1"));
    }

    /** A UK quart is 1136.5225 cm³ whichever cubic unit shows it, and 1000 ml is 0.88 of it. */
    @Test
    public void aUkQuartIs1136Point5225CubicCentimetres() {
        assertEquals("1136.5225", shownAfterTyping(UnitCategory.Volume, VolumeUnit.KwartaUK.ordinal(), VolumeUnit.CentymetrSzescienny.ordinal(), "1"));
        assertEquals("1.1365225", shownAfterTyping(UnitCategory.Volume, VolumeUnit.KwartaUK.ordinal(), VolumeUnit.DecymetrSzescienny.ordinal(), "1"));
        assertEquals("1.1365225", shownAfterTyping(UnitCategory.Volume, VolumeUnit.KwartaUK.ordinal(), VolumeUnit.MetrSzescienny.ordinal(), "1000"));
        // 1000 ml is 1000 cm³, and 1000/1136.5225 ≈ 0.8799, shown as 0.88.
        assertEquals("0.88", shownAfterTyping(UnitCategory.Volume, VolumeUnit.Mililitr.ordinal(), VolumeUnit.KwartaUK.ordinal(), "1000"));
    }

    /** 1000000 mg (a kilogram) is 2.205 lb, 1000000 g (a tonne) 1.102 short and 0.984 long tons, and 98000 grains a stone. */
    @Test
    public void milligramsGramsAndGrainsGiveTheImperialWeights() {
        assertEquals("2.205", shownAfterTyping(UnitCategory.Mass, WeightUnit.Miligram.ordinal(), WeightUnit.Funt.ordinal(), "1000000"));
        assertEquals("1.102", shownAfterTyping(UnitCategory.Mass, WeightUnit.Gram.ordinal(), WeightUnit.TonaKrotka.ordinal(), "1000000"));
        assertEquals("0.984", shownAfterTyping(UnitCategory.Mass, WeightUnit.Gram.ordinal(), WeightUnit.TonaDluga.ordinal(), "1000000"));
        // A stone is 14 lb of 7000 grains, which is 98000 grains; a short ton of 2000 lb is
        // 14000000 grains and a long ton of 2240 lb is 15680000, each giving exactly 1.
        assertEquals("1", shownAfterTyping(UnitCategory.Mass, WeightUnit.Grain.ordinal(), WeightUnit.Kamien.ordinal(), "98000"));
        assertEquals("35.274", shownAfterTyping(UnitCategory.Mass, WeightUnit.Miligram.ordinal(), WeightUnit.Uncja.ordinal(), "1000000"));
        assertEquals("1", shownAfterTyping(UnitCategory.Mass, WeightUnit.Grain.ordinal(), WeightUnit.TonaKrotka.ordinal(), "14000000"));
        assertEquals("1", shownAfterTyping(UnitCategory.Mass, WeightUnit.Grain.ordinal(), WeightUnit.TonaDluga.ordinal(), "15680000"));
    }

    @Test
    public void temperatureScalesShiftTheirZero() {
        // Minus is its own token, so −10 °C is typed as "-" and "10", and adding 273.15 gives
        // 263.15 K; 0 K is −273.15 °C, and 32 °F is 273.15 K.
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Celsjusz.ordinal(), TemperatureScale.Kelvin.ordinal(), 263.15, "-", "10");
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Kelvin.ordinal(), TemperatureScale.Celsjusz.ordinal(), -273.15, "0");
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Fahrenheit.ordinal(), TemperatureScale.Kelvin.ordinal(), 273.15, "32");
    }

    /** °D runs down from 0 at 100 °C (De = (100 − C)·1.5), and an inch is 2.54 cm, so 1 in² = 6.4516 cm². */
    @Test
    public void delisleScaleAndSquareInches() {
        // An expected 0 °D gets a zero tolerance, so 100 °C must map to exactly (100 − 100)·1.5 =
        // 0.
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Celsjusz.ordinal(), TemperatureScale.Delisle.ordinal(), 0, "100");
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Delisle.ordinal(), TemperatureScale.Celsjusz.ordinal(), 100, "0");
        // An inch² is 2.54² = 6.4516 cm², so 1 m² = 10000/6.4516 ≈ 1550.0031 in².
        assertConverts(UnitCategory.Area, AreaUnit.Metr2.ordinal(), AreaUnit.Cal2.ordinal(), 1550.0031, "1");
        assertConverts(UnitCategory.Area, AreaUnit.Cal2.ordinal(), AreaUnit.Centymetr2.ordinal(), 6.4516, "1");
    }

    /** Between °F, °R, °Ré, °Rø, °D and °N the factors are exact: 212 °F is 0 °D, not 0.0006. */
    @Test
    public void factorsBetweenTheOtherScalesAreExact() {
        // Each pair meets at 100 °C: 212 °F, 0 °D, 80 °Ré, 60 °Rø as (60 − 7.5)·40/21 = 100, 33 °N
        // as 33·100/33, and 671.67 °R as 373.15 K·1.8.
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Fahrenheit.ordinal(), TemperatureScale.Delisle.ordinal(), 0, "212");
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Delisle.ordinal(), TemperatureScale.Reaumur.ordinal(), 80, "0");
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Romer.ordinal(), TemperatureScale.Reaumur.ordinal(), 80, "60");
        assertConverts(UnitCategory.Temperature,
                TemperatureScale.Newton.ordinal(), TemperatureScale.Rankine.ordinal(), 671.67, "33");
    }

    /** A value typed out of its kind's bounds is refused with their message and converts to nothing. */
    @Test
    public void valuesOutOfTheirKindsBoundsAreRefused() {
        // −5 m breaks the length bound of 0, −300 °C falls below −273.15, and 600 °D exceeds (100
        // + 273.15)·1.5 = 559.725, the Delisle value of −273.15 °C.
        assertRefused(UnitCategory.Length, LengthUnit.Metr.ordinal(), LengthUnit.Milimetr.ordinal(),
                "Wartość musi być większa niż 0", "-", "5");
        assertRefused(UnitCategory.Temperature, TemperatureScale.Celsjusz.ordinal(), TemperatureScale.Kelvin.ordinal(),
                "Wartość nie może być mniejsza niż -273.15", "-", "300");
        assertRefused(UnitCategory.Temperature, TemperatureScale.Delisle.ordinal(), TemperatureScale.Kelvin.ordinal(),
                "Wartość nie może być większa niż 559.725", "600");
    }

    /** −300 °C typed key by key is refused after −30 °C was converted: no kelvin of −30 °C stays. */
    @Test
    public void aRefusedValueLeavesNothingOfTheValueTypedBeforeIt() {
        CalcSheetBase sheet = sheet(UnitCategory.Temperature);
        type(sheet, TemperatureScale.Celsjusz.ordinal(), "-", "30");
        // −30 + 273.15 = 243.15 K is computed first; the refused −300 must then clear it as well.
        assertEquals(243.15, value(sheet, TemperatureScale.Kelvin.ordinal()), 1e-9);
        type(sheet, TemperatureScale.Celsjusz.ordinal(), "-", "300");
        assertNull(sheet.getCellValue(TemperatureScale.Kelvin.ordinal()));
    }

    private static void assertRefused(UnitCategory kind, int typed, int other, String message, String... tokens) {
        CalcSheetBase sheet = sheet(kind);
        // Evaluates on a fresh sheet without resetSheets; a null result maps to a null message,
        // which fails against any expected text.
        Diagnostics refused = sheet.evaluate(typed, new ExpressionParser(tokens).parse(sheet.hasCalculations()));
        assertEquals(message, refused == null ? null : refused.joinMessages());
        // A refused value must stay neither in its own row nor in a converted one.
        assertNull(sheet.getCellValue(typed));
        assertNull(sheet.getCellValue(other));
    }

    @Test
    public void dataUnitsStepBy1024WhateverTheirOrderInTheEnum() {
        // Petabajt comes before Terabajt in DataUnit.
        assertConverts(UnitCategory.Data,
                DataUnit.Petabajt.ordinal(), DataUnit.Terabajt.ordinal(), 1024, "1");
        assertConverts(UnitCategory.Data,
                DataUnit.Terabajt.ordinal(), DataUnit.Petabajt.ordinal(), 1.0 / 1024, "1");
        // 1 TB is 1/1024 PB ≈ 0.000977, which must be met to a millionth of itself.
        assertConverts(UnitCategory.Data, DataUnit.Bajt.ordinal(), DataUnit.Bit.ordinal(), 8, "1");
    }

    @Test
    public void showingAValueLeavesTheGlobalPrecision() {
        // MathUtils holds the decimals globally, so the setting is saved here and restored in
        // finally to keep other tests' shown values unaffected.
        int saved = MathUtils.getDecimals();
        try {
            MathUtils.setDecimals(2);
            CalcSheetBase area = sheet(UnitCategory.Area);
            type(area, AreaUnit.Milimetr2.ordinal(), "1");
            // 1 mm² is 1e-12 km², far below two decimals; valuesOf still yields one shown entry,
            // and the next line checks that producing it did not change the setting.
            assertEquals(1, area.valuesOf(AreaUnit.Kilometr2.ordinal(), false).size());
            assertEquals(2, MathUtils.getDecimals());
        } finally {
            MathUtils.setDecimals(saved);
        }
    }

    @Test
    public void angleHasNoSheet() {
        // create returns null for Angle, so there is no conversion sheet for it.
        assertNull(UnitModelFactory.create(UnitCategory.Angle));
    }
}
