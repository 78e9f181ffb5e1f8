/*
 * Lists data-size units; each constant's ordinal follows its declaration order.
 */
package app.units2;

public enum DataUnit {
   // Colum definition
   Bit, Bajt, Kilobajt, Megabajt, Gigabajt, Petabajt, Terabajt;
}
