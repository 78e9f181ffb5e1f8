/*
 * Supplies default display names and input tokens for the volume columns, each keyed by a
 * VolumeUnit ordinal. createNameMap maps every ordinal to a translated unit name, and
 * createDefaultTable builds an ArgumentTable that gives each column one translated symbol and a
 * colour from ColorPalette. The constructor only stores a table and a name cache in fields
 * inherited from ExpressionFormatter.
 */
package app.units2;

import java.util.LinkedHashMap;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import geometry.ColorPalette;
import math.ExprTags;
import i18n.Messages;

public class VolumeUnitDefaults extends ExpressionFormatter {

   /**
    * Set from ExprTags.piSymbol by the field initialiser, before the constructor body runs.
    */
   private String bundleName = ExprTags.piSymbol;

   /**
    * Kostruktor.
    */
   public VolumeUnitDefaults(ArgumentTable table, LinkedHashMap cache) {
      // Stores the argument table in the inherited model field and the name map in cache, both by
      // reference.
      model = table;
      this.cache = cache;
   }

   /**
    * Metoda zwracająca mapе nazw jednostek.
    */
   public static LinkedHashMap createNameMap() {
      // LinkedHashMap keeps insertion order, so iterating the result yields names in the order of
      // the put calls below, keyed by boxed Integer ordinals.
      LinkedHashMap names = new LinkedHashMap();
      names.put(VolumeUnit.Mililitr.ordinal(), Messages.translate("Mililitr"));
      names.put(VolumeUnit.Centylitr.ordinal(), Messages.translate("Centylitr"));
      names.put(VolumeUnit.Decylitr.ordinal(), Messages.translate("Decylitr"));
      names.put(VolumeUnit.Litr.ordinal(), Messages.translate("Litr"));
      names.put(VolumeUnit.MilimetrSzescienny.ordinal(),
              Messages.translate("Milimetr sześcienny"));
      names.put(VolumeUnit.CentymetrSzescienny.ordinal(),
              Messages.translate("Centymetr sześcienny"));
      names.put(VolumeUnit.DecymetrSzescienny.ordinal(),
              Messages.translate("Decymetr sześcienny"));
      names.put(VolumeUnit.MetrSzescienny.ordinal(),
              Messages.translate("Metr sześcienny"));
      names.put(VolumeUnit.CalSzescienny.ordinal(),
              Messages.translate("Cal sześcienny"));
      names.put(VolumeUnit.StopaSzescienna.ordinal(),
              Messages.translate("Stopa sześcienna"));
      names.put(VolumeUnit.JardSzescienny.ordinal(),
              Messages.translate("Jard sześcienny"));
      names.put(VolumeUnit.UncjaUK.ordinal(),
              Messages.translate("Uncja UK"));
      names.put(VolumeUnit.PintaUK.ordinal(),
              Messages.translate("Pinta UK"));
      names.put(VolumeUnit.KwartaUK.ordinal(),
              Messages.translate("Kwarta UK"));
      // BuszelUK is put before GalonUK, the reverse of their enum order, so iteration lists the
      // bushel before the gallon; the US pair below does the same.
      names.put(VolumeUnit.BuszelUK.ordinal(),
              Messages.translate("Buszel UK"));
      names.put(VolumeUnit.GalonUK.ordinal(),
              Messages.translate("Galon UK"));
      names.put(VolumeUnit.UncjaUS.ordinal(),
              Messages.translate("Uncja US"));
      names.put(VolumeUnit.PintaUS.ordinal(),
              Messages.translate("Pinta US"));
      names.put(VolumeUnit.KwartaUS.ordinal(),
              Messages.translate("Kwarta US"));
      names.put(VolumeUnit.BuszelUS.ordinal(),
              Messages.translate("Buszel US"));
      names.put(VolumeUnit.GalonUS.ordinal(),
              Messages.translate("Galon US"));
      names.put(VolumeUnit.BarylkaRopy.ordinal(),
              Messages.translate("Baryłka ropy"));
      return names;
   }

   /**
    * Metoda zwracająca domyślne nazwy zmiennych.
    */
   public static ArgumentTable createDefaultTable() {
      // Each column gets a one-element token array, translated, plus a colour: orange for Mililitr
      // through MilimetrSzescienny, light blue for CentymetrSzescienny through JardSzescienny and
      // the Uncja, Pinta and Kwarta columns, blue for BarylkaRopy and the Galon and Buszel
      // columns.
      ArgumentTable table = new ArgumentTable();
      table.putTokensWithTransparency(VolumeUnit.Mililitr.ordinal(),
              new String[]{Messages.translate("ml")}, ColorPalette.getOrange());
      table.putTokensWithTransparency(VolumeUnit.Centylitr.ordinal(),
              new String[]{Messages.translate("cl")}, ColorPalette.getOrange());
      table.putTokensWithTransparency(VolumeUnit.Decylitr.ordinal(),
              new String[]{Messages.translate("dl")}, ColorPalette.getOrange());
      table.putTokensWithTransparency(VolumeUnit.Litr.ordinal(),
              new String[]{Messages.translate("l")}, ColorPalette.getOrange());
      table.putTokensWithTransparency(VolumeUnit.MilimetrSzescienny.ordinal(),
              new String[]{Messages.translate("mm³")}, ColorPalette.getOrange());
      table.putTokensWithTransparency(VolumeUnit.CentymetrSzescienny.ordinal(),
              new String[]{Messages.translate("cm³")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.DecymetrSzescienny.ordinal(),
              new String[]{Messages.translate("dm³")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.MetrSzescienny.ordinal(),
              new String[]{Messages.translate("m³")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.CalSzescienny.ordinal(),
              new String[]{Messages.translate("in³")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.StopaSzescienna.ordinal(),
              new String[]{Messages.translate("ft³")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.JardSzescienny.ordinal(),
              new String[]{Messages.translate("yd³")}, ColorPalette.getLightBlue());
      // The calls run in their own order rather than enum order; each token set is tied to its
      // column only by the ordinal key.
      table.putTokensWithTransparency(VolumeUnit.BarylkaRopy.ordinal(),
              new String[]{Messages.translate("bbl")}, ColorPalette.getBlue());
      table.putTokensWithTransparency(VolumeUnit.UncjaUK.ordinal(),
              new String[]{Messages.translate("fl oz UK")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.UncjaUS.ordinal(),
              new String[]{Messages.translate("fl oz US")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.PintaUK.ordinal(),
              new String[]{Messages.translate("pt UK")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.PintaUS.ordinal(),
              new String[]{Messages.translate("pt US")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.KwartaUK.ordinal(),
              new String[]{Messages.translate("qt UK")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.KwartaUS.ordinal(),
              new String[]{Messages.translate("qt US")}, ColorPalette.getLightBlue());
      table.putTokensWithTransparency(VolumeUnit.GalonUK.ordinal(),
              new String[]{Messages.translate("gal UK")}, ColorPalette.getBlue());
      table.putTokensWithTransparency(VolumeUnit.GalonUS.ordinal(),
              new String[]{Messages.translate("gal US")}, ColorPalette.getBlue());
      table.putTokensWithTransparency(VolumeUnit.BuszelUK.ordinal(),
              new String[]{Messages.translate("bu UK")}, ColorPalette.getBlue());
      table.putTokensWithTransparency(VolumeUnit.BuszelUS.ordinal(),
              new String[]{Messages.translate("bu US")}, ColorPalette.getBlue());
      // A new table is built on each call, so a caller can change it without altering later
      // defaults.
      return table;
   }
}
