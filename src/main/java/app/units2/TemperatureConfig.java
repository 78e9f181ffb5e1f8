/*
 * Builds the display data for the eight temperature scales: a map of translated scale names and a
 * table of translated unit symbols, each with a colour. Both are keyed by TemperatureScale
 * ordinal, so their entries line up with the converter's cell indices. An instance only stores the
 * model and cache passed to it, and the two static builders need no instance.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import i18n.Messages;
import java.util.LinkedHashMap;
import math.ExprTags;

public class TemperatureConfig extends ExpressionFormatter {
    private String defaultTitle = ExprTags.piSymbol;
   
    /**
     * Stores the given table and map in the inherited model and cache fields by reference.
     */
    public TemperatureConfig(ArgumentTable model, LinkedHashMap cache) {
        this.model = model;
        this.cache = cache;
    }
    
    /**
     * nazwy do wyswietlenia
     */
    public static LinkedHashMap scaleNames() {
        // Keys are the ordinals 0 to 7. LinkedHashMap keeps insertion order, which here matches
        // enum declaration order, so iteration goes from Celsius to Newton.
        LinkedHashMap names = new LinkedHashMap();

        names.put(TemperatureScale.Celsjusz.ordinal(), Messages.translate("Skala Celsjusza"));
        names.put(TemperatureScale.Fahrenheit.ordinal(), Messages.translate("Skala Fahrenheita"));
        names.put(TemperatureScale.Kelvin.ordinal(), Messages.translate("Skala Kelwina"));
        names.put(TemperatureScale.Rankine.ordinal(), Messages.translate("Skala Rankine'a"));
        names.put(TemperatureScale.Reaumur.ordinal(), Messages.translate("Skala Réaumur'a"));
        names.put(TemperatureScale.Romer.ordinal(), Messages.translate("Skala Rømer'a"));
        names.put(TemperatureScale.Delisle.ordinal(), Messages.translate("Skala Delisle"));
        names.put(TemperatureScale.Newton.ordinal(), Messages.translate("Skala Newton'a"));

        return names;
    }
    
    /**
     * tworzy tabele symboli jednostek
     */
    public static ArgumentTable createUnits() {
        ArgumentTable units = new ArgumentTable();

        // Each scale gets a one-element token array. The first five scales are orange and the last
        // three (Rømer, Delisle, Newton) are light blue.
        units.putTokensWithTransparency(TemperatureScale.Celsjusz.ordinal(), new String []{ Messages.translate("°C") }, ColorPalette.getOrange());
        units.putTokensWithTransparency(TemperatureScale.Fahrenheit.ordinal(), new String []{ Messages.translate("°F") }, ColorPalette.getOrange());
        units.putTokensWithTransparency(TemperatureScale.Kelvin.ordinal(), new String []{Messages.translate("K") }, ColorPalette.getOrange());
        units.putTokensWithTransparency(TemperatureScale.Rankine.ordinal(), new String []{Messages.translate("°R") }, ColorPalette.getOrange());
        units.putTokensWithTransparency(TemperatureScale.Reaumur.ordinal(), new String []{Messages.translate("°Ré") }, ColorPalette.getOrange());
        units.putTokensWithTransparency(TemperatureScale.Romer.ordinal(), new String []{Messages.translate("°Rø") }, ColorPalette.getLightBlue());
        units.putTokensWithTransparency(TemperatureScale.Delisle.ordinal(), new String []{Messages.translate("°D") }, ColorPalette.getLightBlue());
        units.putTokensWithTransparency(TemperatureScale.Newton.ordinal(), new String []{Messages.translate("°N") }, ColorPalette.getLightBlue());

        return units;
    }      

}
