/*
 * Defines volume units whose ordinals act as column keys for the names and tokens set up in
 * VolumeUnitDefaults.
 */
package app.units2;

/**
 * Typ wyliczeniowy definiujący kolumny tabeli.
 */

public enum VolumeUnit {
   // Definicja kolumn.
   Mililitr,Centylitr,Decylitr,Litr,
   MilimetrSzescienny,CentymetrSzescienny,DecymetrSzescienny,MetrSzescienny,
   CalSzescienny,StopaSzescienna,JardSzescienny,
   UncjaUK,PintaUK,KwartaUK, GalonUK,BuszelUK,
   UncjaUS,PintaUS,KwartaUS, GalonUS,BuszelUS,
   BarylkaRopy;
}
