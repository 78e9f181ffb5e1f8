/*
 * Keeps one exact expression per temperature scale and fills in the missing ones from whichever
 * scales already hold values. A value enters through evaluate or a setX method, which stores it
 * and calls updateValue. recalculate first clears the derived scales with resetSheets, then calls
 * tryConvertTo for each scale in enum order and marks every scale it fills as an output; it
 * repeats these passes until a pass reports nothing new. Conversions build CompositeExpression
 * trees from FractionExpression constants, so offsets stay exact ratios such as 27315/100.
 * evaluateCell bounds a typed value by absolute zero, taken from a second converter set to 0 K,
 * and valuesOf works at 10 decimals.
 */
package app.units2;

import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import i18n.Messages;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;

/**
 * Uses the inherited inputIds, outputIds, cellTable and names fields and the inherited
 * updateValue, markOutput and validateRange methods.
 */
public class TemperatureConverter extends AbstractUnitModel {
    /**
     * One expression per scale. null means the scale has no value yet, and tryConvertTo counts a
     * non-null field after conversion as success.
     */
    MathNode celsius;
    MathNode fahrenheit;
    MathNode kelvin;
    MathNode rankine;
    MathNode reaumur;
    MathNode romer;
    MathNode delisle;
    MathNode newton;
    
    /**
     * Built in the two-argument constructor from the same table and name map that this converter
     * holds.
     */
    private TemperatureConfig config;
    
    /**
     * Chains to the table constructor with a fresh unit table, and that constructor supplies the
     * translated scale names; evaluateCell uses this constructor for its absolute-zero helper.
     */
    public TemperatureConverter() {
        this(TemperatureConfig.createUnits());
    }
    
    /**
     * Computes the target's field from the first scale in its branch's fixed order whose ordinal
     * is in sourceScales; any later source is ignored even when present. Returns false at once if
     * the target is itself listed as a source, so listed scales are never overwritten. Otherwise
     * the result is true whenever the field is non-null afterwards, so a value left from before
     * also counts. An ArithmeticException from the builders turns the field into the NaN symbol
     * instead of propagating.
     */
    private boolean tryConvertTo(TemperatureScale targetScale, ArrayList sourceScales) {
        boolean res = false;
        
        if (sourceScales.contains(targetScale.ordinal())) return res;
        
        switch(targetScale) {
            case Celsjusz: {
                try {
                    if (sourceScales.contains(TemperatureScale.Fahrenheit.ordinal())) {
                        // (F - 32) * 10/18, so 212 gives 180 * 10/18 = 100.
                        this.celsius = CompositeExpression.multiply(CompositeExpression.add(this.fahrenheit, CompositeExpression.negate(new FractionExpression(32L))), new FractionExpression(10L, 18L));
                    } else if (sourceScales.contains(TemperatureScale.Kelvin.ordinal())) {
                        // Kelvin minus 27315/100, so 0 K gives -273.15.
                        this.celsius = CompositeExpression.add(this.kelvin, CompositeExpression.negate(new FractionExpression(27315L, 100L)));
                    } else if (sourceScales.contains(TemperatureScale.Rankine.ordinal())) {
                        // R * 10/18 - 273.15, so 491.67 gives 273.15 - 273.15 = 0.
                        this.celsius = CompositeExpression.add(CompositeExpression.multiply(this.rankine, new FractionExpression(10L, 18L)), CompositeExpression.negate(new FractionExpression(27315L, 100L)));
                    } else if (sourceScales.contains(TemperatureScale.Reaumur.ordinal())) {
                        // Ré * 125/100, so 80 gives 100.
                        this.celsius = CompositeExpression.multiply(this.reaumur, new FractionExpression(125L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Romer.ordinal())) {
                        // (Rø - 7.5) * 40/21, so 60 gives 52.5 * 40/21 = 100.
                        this.celsius = CompositeExpression.multiply(CompositeExpression.add(this.romer, CompositeExpression.negate(new FractionExpression(75L, 10L))), new FractionExpression(40L, 21L));
                    } else if (sourceScales.contains(TemperatureScale.Delisle.ordinal())) {
                        // Delisle to Celsius: (150 - De) * 10/15, e.g. 0 gives 100; the Delisle
                        // scale runs opposite to Celsius.
                        this.celsius = CompositeExpression.multiply(CompositeExpression.add(new FractionExpression(150L), CompositeExpression.negate(this.delisle)), new FractionExpression(10L, 15L));
                    } else if (sourceScales.contains(TemperatureScale.Newton.ordinal())) {
                        // N * 100/33, so 33 gives 100.
                        this.celsius = CompositeExpression.multiply(this.newton, new FractionExpression(100L, 33L));
                    }
                } catch (ArithmeticException exc) {
                    // The NaN symbol is non-null, so the scale still reports success and
                    // recalculate marks it as an output.
                    this.celsius = new Symbol("NaN");
                }
                res = this.celsius != null;
            }
            break;
            case Fahrenheit: {
                try {
                    if (sourceScales.contains(TemperatureScale.Celsjusz.ordinal())) {
                        // C * 18/10 + 32, so 100 gives 212. Celsius is tried first, so when
                        // several sources exist Fahrenheit comes from Celsius.
                        this.fahrenheit = CompositeExpression.add(CompositeExpression.multiply(this.celsius, new FractionExpression(18L, 10L)), new FractionExpression(32L));
                    } else if (sourceScales.contains(TemperatureScale.Kelvin.ordinal())) {
                        // K * 1.8 - 459.67, so 273.15 gives 491.67 - 459.67 = 32.
                        this.fahrenheit = CompositeExpression.add(CompositeExpression.multiply(this.kelvin, new FractionExpression(18L, 10L)), CompositeExpression.negate(new FractionExpression(45967L, 100L)));
                    } else if (sourceScales.contains(TemperatureScale.Rankine.ordinal())) {
                        // Rankine and Fahrenheit degrees are the same size, so only the 459.67
                        // offset differs: 491.67 gives 32.
                        this.fahrenheit = CompositeExpression.add(this.rankine, CompositeExpression.negate(new FractionExpression(45967L, 100L)));
                    } else if (sourceScales.contains(TemperatureScale.Reaumur.ordinal())) {
                        // Ré * 2.25 + 32, so 80 gives 180 + 32 = 212.
                        this.fahrenheit = CompositeExpression.add(CompositeExpression.multiply(this.reaumur, new FractionExpression(225L, 100L)), new FractionExpression(32L));
                    } else if (sourceScales.contains(TemperatureScale.Romer.ordinal())) {
                        this.fahrenheit = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(this.romer, CompositeExpression.negate(new FractionExpression(75L, 10L))), new FractionExpression(24L, 7L)), new FractionExpression(32L));
                    } else if (sourceScales.contains(TemperatureScale.Delisle.ordinal())) {
                        // 32 + (150 - De) * 12/10, so De 0 gives 32 + 180 = 212.
                        this.fahrenheit = CompositeExpression.add(new FractionExpression(32L), CompositeExpression.multiply(CompositeExpression.add(new FractionExpression(150L), CompositeExpression.negate(this.delisle)), new FractionExpression(12L, 10L)));
                    } else if (sourceScales.contains(TemperatureScale.Newton.ordinal())) {
                        // N * 60/11 + 32, so 33 gives 180 + 32 = 212.
                        this.fahrenheit = CompositeExpression.add(CompositeExpression.multiply(this.newton, new FractionExpression(60L, 11L)), new FractionExpression(32L));
                    }
                } catch (ArithmeticException exc) {
                    this.fahrenheit = new Symbol("NaN");
                }                
                res = this.fahrenheit != null;
            }
            break;  
            case Kelvin: {
                try {
                    if (sourceScales.contains(TemperatureScale.Celsjusz.ordinal())) {
                        // C + 273.15, so 100 gives 373.15.
                        this.kelvin = CompositeExpression.add(this.celsius, new FractionExpression(27315L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Fahrenheit.ordinal())) {
                        // (F + 459.67) * 10/18, so 32 gives 491.67 * 10/18 = 273.15.
                        this.kelvin = CompositeExpression.multiply(CompositeExpression.add(this.fahrenheit, new FractionExpression(45967L, 100L)), new FractionExpression(10L, 18L));
                    } else if (sourceScales.contains(TemperatureScale.Rankine.ordinal())) {
                        // R * 5/9, the same ratio as the 10/18 used elsewhere, so 491.67 gives
                        // 273.15.
                        this.kelvin = CompositeExpression.multiply(this.rankine, new FractionExpression(5L, 9L));
                    } else if (sourceScales.contains(TemperatureScale.Reaumur.ordinal())) {
                        this.kelvin = CompositeExpression.add(CompositeExpression.multiply(this.reaumur, new FractionExpression(125L, 100L)), new FractionExpression(27315L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Romer.ordinal())) {
                        // (Rø - 7.5) * 40/21 + 273.15, so 7.5 gives 273.15.
                        this.kelvin = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(this.romer, CompositeExpression.negate(new FractionExpression(75L, 10L))), new FractionExpression(40L, 21L)), new FractionExpression(27315L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Delisle.ordinal())) {
                        // The Delisle-to-Celsius form plus 273.15, so De 150 gives 0 + 273.15.
                        this.kelvin = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(new FractionExpression(150L), CompositeExpression.negate(delisle)), new FractionExpression(10L, 15L)), new FractionExpression(27315L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Newton.ordinal())) {
                        this.kelvin = CompositeExpression.add(CompositeExpression.multiply(this.newton, new FractionExpression(100L, 33L)), new FractionExpression(27315L, 100L));
                    }
                } catch (ArithmeticException exc) {
                    this.kelvin = new Symbol("NaN");
                }                   
                res = this.kelvin != null;
            }
            break;    
            case Rankine: {
                try {
                    if (sourceScales.contains(TemperatureScale.Celsjusz.ordinal())) {
                        // (C + 273.15) * 1.8, so 100 gives 373.15 * 1.8 = 671.67.
                        this.rankine = CompositeExpression.multiply(CompositeExpression.add(this.celsius, new FractionExpression(27315L, 100L)), new FractionExpression(18L, 10L));
                    } else if (sourceScales.contains(TemperatureScale.Fahrenheit.ordinal())) {
                        this.rankine = CompositeExpression.add(this.fahrenheit, new FractionExpression(45967L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Kelvin.ordinal())) {
                        // (K - 273.15) * 1.8 + 491.67, which reduces to K * 1.8, so 273.15 gives
                        // 491.67.
                        this.rankine = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(this.kelvin, CompositeExpression.negate(new FractionExpression(27315L, 100L))), new FractionExpression(18L, 10L)), new FractionExpression(49167L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Reaumur.ordinal())) {
                        this.rankine = CompositeExpression.add(CompositeExpression.multiply(this.reaumur, new FractionExpression(225L, 100L)), new FractionExpression(49167L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Romer.ordinal())) {
                        this.rankine = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(this.romer, CompositeExpression.negate(new FractionExpression(75L, 10L))), new FractionExpression(24L, 7L)), new FractionExpression(49167L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Delisle.ordinal())) {
                        // (150 - De) * 1.2 + 491.67, so De 150 gives 491.67.
                        this.rankine = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(new FractionExpression(150L), CompositeExpression.negate(delisle)), new FractionExpression(12L, 10L)), new FractionExpression(49167L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Newton.ordinal())) {
                        this.rankine = CompositeExpression.add(CompositeExpression.multiply(this.newton, new FractionExpression(60L, 11L)), new FractionExpression(49167L, 100L));
                    }
                } catch (ArithmeticException exc) {
                    this.rankine = new Symbol("NaN");
                }                    
                res = this.rankine != null;
            }
            break;
            case Reaumur: {
                try {
                    if (sourceScales.contains(TemperatureScale.Celsjusz.ordinal())) {
                        // C * 8/10, so 100 gives 80.
                        this.reaumur = CompositeExpression.multiply(this.celsius, new FractionExpression(8L, 10L));
                    } else if (sourceScales.contains(TemperatureScale.Fahrenheit.ordinal())) {
                        // (F - 32) * 4/9, so 212 gives 180 * 4/9 = 80.
                        this.reaumur = CompositeExpression.multiply(CompositeExpression.add(this.fahrenheit, CompositeExpression.negate(new FractionExpression(32L))), new FractionExpression(4L, 9L));
                    } else if (sourceScales.contains(TemperatureScale.Kelvin.ordinal())) {
                        this.reaumur = CompositeExpression.multiply(CompositeExpression.add(this.kelvin, CompositeExpression.negate(new FractionExpression(27315L, 100L))), new FractionExpression(8L, 10L));
                    } else if (sourceScales.contains(TemperatureScale.Rankine.ordinal())) {
                        this.reaumur = CompositeExpression.multiply(CompositeExpression.add(this.rankine, CompositeExpression.negate(new FractionExpression(49167L, 100L))), new FractionExpression(4L, 9L));
                    } else if (sourceScales.contains(TemperatureScale.Romer.ordinal())) {
                        // (Rø - 7.5) * 32/21, so 60 gives 52.5 * 32/21 = 80.
                        this.reaumur = CompositeExpression.multiply(CompositeExpression.add(this.romer, CompositeExpression.negate(new FractionExpression(75L, 10L))), new FractionExpression(32L, 21L));
                    } else if (sourceScales.contains(TemperatureScale.Delisle.ordinal())) {
                        // (150 - De) * 8/15, so De 0 gives 80.
                        this.reaumur = CompositeExpression.multiply(CompositeExpression.add(new FractionExpression(150L), CompositeExpression.negate(this.delisle)), new FractionExpression(8L, 15L));
                    } else if (sourceScales.contains(TemperatureScale.Newton.ordinal())) {
                        // N * 80/33, so 33 gives 80.
                        this.reaumur = CompositeExpression.multiply(this.newton, new FractionExpression(80L, 33L));
                    }
                } catch (ArithmeticException exc) {
                    this.reaumur = new Symbol("NaN");
                }                    
                res = this.reaumur != null;
            }
            break;              
            case Romer: {
                try {
                    // The Rømer, Delisle and Newton branches try Fahrenheit before Celsius. The
                    // Kelvin, Rankine and Réaumur branches try Celsius first, so the chosen source
                    // differs when both are present.
                    if (sourceScales.contains(TemperatureScale.Fahrenheit.ordinal())) {
                        // (F - 32) * 7/24 + 7.5, so 212 gives 180 * 7/24 + 7.5 = 60.
                        this.romer = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(this.fahrenheit, CompositeExpression.negate(new FractionExpression(32L))), new FractionExpression(7L, 24L)), new FractionExpression(750L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Kelvin.ordinal())) {
                        // (K - 273.15) * 0.525 + 7.5, so 373.15 gives 52.5 + 7.5 = 60.
                        this.romer = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(this.kelvin, CompositeExpression.negate(new FractionExpression(27315L, 100L))), new FractionExpression(525L, 1000L)), new FractionExpression(750L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Rankine.ordinal())) {
                        this.romer = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(this.rankine, CompositeExpression.negate(new FractionExpression(49167L, 100L))), new FractionExpression(7L, 24L)), new FractionExpression(750L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Reaumur.ordinal())) {
                        // Ré * 65625/100000 + 7.5, where 0.65625 = 1.25 * 0.525, so 80 gives 52.5
                        // + 7.5 = 60.
                        this.romer = CompositeExpression.add(CompositeExpression.multiply(this.reaumur, new FractionExpression(65625L, 100000L)), new FractionExpression(750L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Celsjusz.ordinal())) {
                        // C * 0.525 + 7.5, so 100 gives 60. The offset is written 750/100 here and
                        // 75/10 in the Delisle branch; both equal 7.5.
                        this.romer = CompositeExpression.add(CompositeExpression.multiply(this.celsius, new FractionExpression(525L, 1000L)), new FractionExpression(750L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Delisle.ordinal())) {
                        this.romer = CompositeExpression.add(CompositeExpression.multiply(CompositeExpression.add(new FractionExpression(150L), CompositeExpression.negate(this.delisle)), new FractionExpression(35L, 100L)), new FractionExpression(75L, 10L));
                    } else if (sourceScales.contains(TemperatureScale.Newton.ordinal())) {
                        // N * 35/22 + 7.5, so 33 gives 52.5 + 7.5 = 60.
                        this.romer = CompositeExpression.add(CompositeExpression.multiply(this.newton, new FractionExpression(35L, 22L)), new FractionExpression(750L, 100L));
                    }
                } catch (ArithmeticException exc) {
                    this.romer = new Symbol("NaN");
                }                    
                res = this.romer != null;
            }
            break;      
            case Delisle: {
                try {
                    if (sourceScales.contains(TemperatureScale.Fahrenheit.ordinal())) {
                        // 150 - (F - 32) * 5/6, so 212 gives 150 - 150 = 0 and 32 gives 150,
                        // because Delisle grows as temperature falls.
                        this.delisle = CompositeExpression.add(CompositeExpression.negate(CompositeExpression.multiply(CompositeExpression.add(this.fahrenheit, CompositeExpression.negate(new FractionExpression(32L))), new FractionExpression(5L, 6L))), new FractionExpression(150L));
                    } else if (sourceScales.contains(TemperatureScale.Kelvin.ordinal())) {
                        this.delisle = CompositeExpression.add(CompositeExpression.negate(CompositeExpression.multiply(CompositeExpression.add(this.kelvin, CompositeExpression.negate(new FractionExpression(27315L, 100L))), new FractionExpression(15L, 10L))), new FractionExpression(150L));
                    } else if (sourceScales.contains(TemperatureScale.Rankine.ordinal())) {
                        this.delisle = CompositeExpression.add(CompositeExpression.negate(CompositeExpression.multiply(CompositeExpression.add(this.rankine, CompositeExpression.negate(new FractionExpression(49167L, 100L))), new FractionExpression(5L, 6L))), new FractionExpression(150L));
                    } else if (sourceScales.contains(TemperatureScale.Reaumur.ordinal())) {
                        // 150 - Ré * 18750/10000, where 1.875 = 1.25 * 1.5, so 80 gives 0.
                        this.delisle = CompositeExpression.add(CompositeExpression.negate(CompositeExpression.multiply(this.reaumur, new FractionExpression(18750L, 10000L))), new FractionExpression(150L));
                    } else if (sourceScales.contains(TemperatureScale.Celsjusz.ordinal())) {
                        // 150 - C * 1.5, so 100 gives 0 and -273.15 gives 559.725.
                        this.delisle = CompositeExpression.add(CompositeExpression.negate(CompositeExpression.multiply(this.celsius, new FractionExpression(15L, 10L))), new FractionExpression(150L));
                    } else if (sourceScales.contains(TemperatureScale.Romer.ordinal())) {
                        this.delisle = CompositeExpression.add(CompositeExpression.negate(CompositeExpression.multiply(CompositeExpression.add(this.romer, CompositeExpression.negate(new FractionExpression(75L, 10L))), new FractionExpression(20L, 7L))), new FractionExpression(150L));
                    } else if (sourceScales.contains(TemperatureScale.Newton.ordinal())) {
                        // 150 - N * 50/11, so 33 gives 0.
                        this.delisle = CompositeExpression.add(CompositeExpression.negate(CompositeExpression.multiply(this.newton, new FractionExpression(50L, 11L))), new FractionExpression(150L));
                    }
                } catch (ArithmeticException exc) {
                    this.delisle = new Symbol("NaN");
                }                    
                res = this.delisle != null;
            }
            break;      
            case Newton: {
                try {
                    if (sourceScales.contains(TemperatureScale.Fahrenheit.ordinal())) {
                        // (F - 32) * 11/60, so 212 gives 33.
                        this.newton = CompositeExpression.multiply(CompositeExpression.add(this.fahrenheit, CompositeExpression.negate(new FractionExpression(32L))), new FractionExpression(11L, 60L));
                    } else if (sourceScales.contains(TemperatureScale.Kelvin.ordinal())) {
                        // (K - 273.15) * 0.33, so 373.15 gives 33.
                        this.newton = CompositeExpression.multiply(CompositeExpression.add(this.kelvin, CompositeExpression.negate(new FractionExpression(27315L, 100L))), new FractionExpression(33L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Rankine.ordinal())) {
                        this.newton = CompositeExpression.multiply(CompositeExpression.add(this.rankine, CompositeExpression.negate(new FractionExpression(49167L, 100L))), new FractionExpression(11L, 60L));
                    } else if (sourceScales.contains(TemperatureScale.Reaumur.ordinal())) {
                        // Ré * 4125/10000, where 0.4125 = 1.25 * 0.33, so 80 gives 33.
                        this.newton = CompositeExpression.multiply(this.reaumur, new FractionExpression(4125L, 10000L));
                    } else if (sourceScales.contains(TemperatureScale.Celsjusz.ordinal())) {
                        this.newton = CompositeExpression.multiply(this.celsius, new FractionExpression(33L, 100L));
                    } else if (sourceScales.contains(TemperatureScale.Romer.ordinal())) {
                        this.newton = CompositeExpression.multiply(CompositeExpression.add(this.romer, CompositeExpression.negate(new FractionExpression(75L, 10L))), new FractionExpression(22L, 35L));
                    } else if (sourceScales.contains(TemperatureScale.Delisle.ordinal())) {
                        // (150 - De) * 22/100, so De 0 gives 33.
                        this.newton = CompositeExpression.multiply(CompositeExpression.add(new FractionExpression(150L), CompositeExpression.negate(this.delisle)), new FractionExpression(22L, 100L));
                    }
                } catch (ArithmeticException exc) {
                    this.newton = new Symbol("NaN");
                }                    
                res = this.newton != null;
            }
            break;          
        }
        
        return res;
    }    
   
    @Override
    public ArrayList valuesOf(int ref, boolean force) {
        // Saves the decimal setting, which is read and written through static MathUtils calls. The
        // finally block restores it even when super.valuesOf throws, so the 10-decimal setting
        // does not outlive this call.
        int decimals = MathUtils.getDecimals();

        try {
            // bezwzgledna dokladnosc
            MathUtils.setDecimals(10);

            // Passes true whatever value force has.
            return super.valuesOf(ref, true);
        } catch (Exception exc) {
            throw exc;
        } finally {
            MathUtils.setDecimals(decimals);
        }
    }
    
    public void setRomer(MathNode expr) {
        // Keeps the previous value so updateValue receives both the new and the old expression;
        // every setX method follows this pattern.
        MathNode oldValue = this.romer;
        this.romer = expr;
        super.updateValue(TemperatureScale.Romer.ordinal(), this.romer, oldValue);
    }
    
    @Override
    public Diagnostics evaluate(int ref, MathNode result) {
        // ref is a scale ordinal; a value outside 0 to 7 throws ArrayIndexOutOfBoundsException
        // here.
        TemperatureScale targetScale = TemperatureScale.values()[ref];
        // Only results accepted by isValidLink are checked. A result with errors is returned
        // without being stored; otherwise the matching setter stores the value.
        if (isValidLink(result)) {
            Diagnostics diagnostics = checkCell(ref, result);
            if (diagnostics.hasErrors())
                return diagnostics;
        }
        
        switch(targetScale) {
            case Celsjusz:
                this.setCelsius(result);
                break;
            case Fahrenheit:
                this.setFahrenheit(result);
                break;            
            case Kelvin:
                this.setKelvin(result);
                break;
            case Rankine:
                this.setRankine(result);
                break;
            case Reaumur:
                this.setReaumur(result);
                break;
            case Romer:
                this.setRomer(result);
                break;
            case Delisle:
                this.setDelisle(result);
                break;
            case Newton:
                this.setNewton(result);
                break;
        }
        
        // null is returned both after a clean check and when no check ran.
        return null;
    }    

    @Override
    public void setCell(int ref, MathNode expr) {
        // Writes the field directly, unlike the setX methods, so no updateValue call is made for
        // the change.
        TemperatureScale targetScale = TemperatureScale.values()[ref];
        
        switch(targetScale) {
            case Celsjusz:
                this.celsius = expr;
                break;
            case Fahrenheit:
                this.fahrenheit = expr;
                break;            
            case Kelvin:
                this.kelvin = expr;
                break;
            case Rankine:
                this.rankine = expr;
                break;
            case Reaumur:
                this.reaumur = expr;
                break;
            case Romer:
                this.romer = expr;
                break;
            case Delisle:
                this.delisle = expr;
                break;
            case Newton:
                this.newton = expr;
                break;
        }
    }     
    
    @Override
    protected void recalculate() {
        // Order matters: resetSheets runs before the source list is built from inputIds and
        // outputIds.
        resetSheets();
        
        // Inputs come first, then the current outputs. Both lists are cloned, so growing
        // sourceScales below leaves the model's own lists unchanged.
        ArrayList sourceScales = (ArrayList)this.inputIds.clone();
        sourceScales.addAll((ArrayList)this.outputIds.clone());
        
        boolean repeat;
        
        do {
            // uzyskiwanie wartosci z dowolnego zrodla
            
            repeat = false;

            // sourceScales is not extended within a pass, so a scale filled earlier in the pass is
            // not yet a source for later targets. Example: with only Kelvin listed, pass one
            // derives the other seven scales from Kelvin, and tryConvertTo(Kelvin) returns false
            // because Kelvin is a source.
            if (tryConvertTo(TemperatureScale.Celsjusz, sourceScales)) { // celsjusz
                repeat = true;
                this.markOutput(TemperatureScale.Celsjusz.ordinal());
            }
            if (tryConvertTo(TemperatureScale.Fahrenheit, sourceScales)) { // fahren
                repeat = true;
                this.markOutput(TemperatureScale.Fahrenheit.ordinal());
            }
            if (tryConvertTo(TemperatureScale.Kelvin, sourceScales)) { // kelwin
                repeat = true;
                this.markOutput(TemperatureScale.Kelvin.ordinal());
            }        
            if (tryConvertTo(TemperatureScale.Rankine, sourceScales)) { // rankine
                repeat = true;
                this.markOutput(TemperatureScale.Rankine.ordinal());
            }      
            if (tryConvertTo(TemperatureScale.Reaumur, sourceScales)) { // reaumur
                repeat = true;
                this.markOutput(TemperatureScale.Reaumur.ordinal());
            }             
            if (tryConvertTo(TemperatureScale.Romer, sourceScales)) { // romer
                repeat = true;
                this.markOutput(TemperatureScale.Romer.ordinal());
            }         
            if (tryConvertTo(TemperatureScale.Delisle, sourceScales)) { // delisle
                repeat = true;
                this.markOutput(TemperatureScale.Delisle.ordinal());
            }   
            if (tryConvertTo(TemperatureScale.Newton, sourceScales)) { // newton
                repeat = true;
                this.markOutput(TemperatureScale.Newton.ordinal());
            }    

            // Appends the current outputIds, so scales filled in this pass become sources and
            // tryConvertTo returns false for them next time. Entries may repeat, which contains
            // tolerates. The loop ends after a pass in which every call returns false.
            sourceScales.addAll((ArrayList)this.outputIds.clone());
        } while(repeat); // powtarzanie podstawiania do czasu, gdy nie ma nowych wynikow

    }
    
    @Override
    public void clear() {
        // Drops every scale, inputs included, before the parent clears its own state; resetSheets
        // by contrast keeps the input scales.
        this.celsius = null;
        this.fahrenheit = null;
        this.kelvin = null;
        this.rankine = null;
        this.reaumur = null;
        this.romer = null;
        this.delisle = null;
        this.newton = null;
        
        super.clear();
    }    
    
    /**
     * sprawdza poprawnosc wartosci przy pomocy metody validateRange
     * 
     * @param ref indeks komorki
     * @param result wartosc do walidacji
     */
    @Override
    protected Diagnostics evaluateCell(int ref, MathNode result) {
        TemperatureScale targetScale = TemperatureScale.values()[ref];
        // Collects errors against this cell's tokens and is returned even when it holds none.
        Diagnostics syntaxErrors = new Diagnostics(ref, this.cellTable.getTokens(ref));
        
        // Wraps the entered value's double so bounds can be attached. An overflowing value is
        // rejected before any bound is checked.
        Range range = new Range(result.getValue());
        
        if (MathUtils.isOverflow(range.getValue())) {
            syntaxErrors.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));
            return syntaxErrors;
        }

        // No temperature is below absolute zero: 0 K in the typed scale, which bounds the Delisle
        // scale (running the other way) from above and the others from below.
        TemperatureConverter absoluteZero = new TemperatureConverter();
        absoluteZero.setKelvin(new FractionExpression(0L));
        // getValue is called on the helper's cell for ref directly, so that cell must hold a
        // value.
        double zero = absoluteZero.getCellValue(ref).getValue();
        // If a Celsius cell's zero reads -273.15, an entry of -300 gets a lower bound of -273.15.
        // If a Delisle zero reads 559.725, an entry of 600 gets an upper bound of 559.725. A value
        // on the allowed side leaves the range unchanged.
        if (targetScale != TemperatureScale.Delisle && MathUtils.less(range.getValue(), zero)) {
            range.setLowerBound(zero);
        } else if (targetScale == TemperatureScale.Delisle && MathUtils.greater(range.getValue(), zero)) {
            range.setUpperBound(zero);
        }
        
        // -------------------------------
        // walidacja przedzialow
        // -------------------------------

        // poprawnosc przedzialow
        this.validateRange(syntaxErrors, range.getLowerBound(), range.isLowerSet(), range.getUpperBound(), range.isUpperSet());

        return syntaxErrors;
    }
    
    public MathNode getCelsius() {
        return this.celsius;
    }
    
    public MathNode getDelisle() {
        return this.delisle;
    }
    
    public MathNode getFahrenheit() {
        return this.fahrenheit;
    }
    
    public MathNode getKelvin() {
        return this.kelvin;
    }
    
    public MathNode getNewton() {
        return this.newton;
    }
    
    public MathNode getRankine() {
        return this.rankine;
    }
    
    public MathNode getReaumur() {
        return this.reaumur;
    }
    
    public MathNode getRomer() {
        return this.romer;
    }

    public void setCelsius(MathNode expr) {
        MathNode oldValue = this.celsius;
        this.celsius = expr;
        super.updateValue(TemperatureScale.Celsjusz.ordinal(), this.celsius, oldValue);
    }

    public void setDelisle(MathNode expr) {
        MathNode oldValue = this.delisle;
        this.delisle = expr;
        super.updateValue(TemperatureScale.Delisle.ordinal(), this.delisle, oldValue);
    }
    
    @Override
    public void resetSheets() {
         // Only scales listed in outputIds are nulled, so entered values survive and recalculate
         // can rebuild the derived ones. The parent's reset runs afterwards, once the list has
         // been read.
         for (int ref : (ArrayList<Integer>)this.outputIds) {      
            TemperatureScale targetScale = TemperatureScale.values()[ref];

            switch(targetScale) {
                case Celsjusz:
                    this.celsius = null;
                    break;
                case Fahrenheit:
                    this.fahrenheit = null;
                    break;            
                case Kelvin:
                    this.kelvin = null;
                    break;
                case Rankine:
                    this.rankine = null;
                    break;
                case Reaumur:
                    this.reaumur = null;
                    break;
                case Romer:
                    this.romer = null;
                    break;
                case Delisle:
                    this.delisle = null;
                    break;
                case Newton:
                    this.newton = null;
                    break;
            }
         }
        
        super.resetSheets();
    }    
            
    public void setFahrenheit(MathNode expr) {
        MathNode oldValue = this.fahrenheit;
        this.fahrenheit = expr;
        super.updateValue(TemperatureScale.Fahrenheit.ordinal(), this.fahrenheit, oldValue);
    }
    
    @Override
    public String getTitle() {
        // The title is translated on every call, not cached.
        return Messages.translate("Temperatura");
    }

    public void setKelvin(MathNode expr) {
        MathNode oldValue = this.kelvin;
        this.kelvin = expr;
        super.updateValue(TemperatureScale.Kelvin.ordinal(), this.kelvin, oldValue);
    }

    public void setNewton(MathNode expr) {
        MathNode oldValue = this.newton;
        this.newton = expr;
        super.updateValue(TemperatureScale.Newton.ordinal(), this.newton, oldValue);
    }
    
    @Override
    public MathNode getCellValue(int ref) {
        // ref must be a valid ordinal, as in evaluate.
        TemperatureScale scale = TemperatureScale.values()[ref];
        
        switch(scale) {
            case Celsjusz:
                return this.getCelsius();
            case Fahrenheit:
                return this.getFahrenheit();
            case Kelvin:
                return this.getKelvin();
            case Rankine:
                return this.getRankine();
            case Reaumur:
                return this.getReaumur();
            case Romer:
                return this.getRomer();
            case Delisle:
                return this.getDelisle();
            case Newton:
                return this.getNewton();
        }
        
        // Reached by no enum constant, since all eight are handled; the statement switch still
        // needs a final return.
        return null;
    }    

    public void setRankine(MathNode expr) {
        MathNode oldValue = this.rankine;
        this.rankine = expr;
        super.updateValue(TemperatureScale.Rankine.ordinal(), this.rankine, oldValue);
    }

    public void setReaumur(MathNode expr) {
        MathNode oldValue = this.reaumur;
        this.reaumur = expr;
        super.updateValue(TemperatureScale.Reaumur.ordinal(), this.reaumur, oldValue);
    }

    /**
     * Uses the translated scale names as the name map.
     */
    public TemperatureConverter(ArgumentTable model) {
        this(model, TemperatureConfig.scaleNames());
    }
    
    /**
     * The table and map go both into this model's cellTable and names and into a
     * TemperatureConfig, so the two share the same objects.
     */
    public TemperatureConverter(ArgumentTable model, LinkedHashMap cache) {
        this.cellTable = model;
        this.names = cache;
        
        this.config = new TemperatureConfig(model, cache);
    }    
    
}
