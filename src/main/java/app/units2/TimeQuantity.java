/*
 * Holds one time quantity as a set of linked unit cells, each a MathNode field addressed by the
 * ordinal of a TimeUnit constant. A value comes in through evaluate, which checks linked values
 * with checkCell and then calls the matching setter; the setter hands the old and new value to
 * updateValue. recalculate first clears earlier outputs with resetSheets. It then calls deriveUnit
 * for every unit in a fixed order, and each call converts from the first known unit using an exact
 * rational factor. Passes repeat until one derives nothing. In these factors a month counts as 30
 * days and a year as 365 days.
 */
package app.units2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.formula.ArgumentTable;
import app.formula.Diagnostic;
import app.formula.Diagnostics;
import math.CompositeExpression;
import math.FractionExpression;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.Symbol;
import i18n.Messages;

/**
 * The per-unit fields below are the cell values read by getCellValue and written by evaluate,
 * setCell, deriveUnit, clear and resetSheets. A null field marks a cell with no value, and
 * deriveUnit treats a unit as derived exactly when its field ends up non-null.
 */
public class TimeQuantity extends AbstractUnitModel
{
  /**
   * Cell for TimeUnit.Nanosekunda. The other ten fields follow the same pattern, one field per
   * TimeUnit case handled in the switches of this class.
   */
  MathNode nanoseconds;
  MathNode microseconds;
  MathNode milliseconds;
  MathNode seconds;
  MathNode minutes;
  MathNode quarters;
  MathNode hours;
  MathNode days;
  MathNode weeks;
  MathNode months;
  MathNode years;
  /**
   * Built from the same table and name map as the inherited cellTable and names fields, in the
   * three-argument constructor.
   */
  private TimeUnitSettings state;

  /**
   * Builds its own argument table with TimeUnitSettings.buildUnitTable and passes it on, so every
   * constructor ends in the three-argument one.
   */
  public TimeQuantity  ()
  {
    this(TimeUnitSettings.buildUnitTable());
  }

  /**
   * Supplies the default unit name map from TimeUnitSettings.buildUnitNames for the given table.
   */
  public TimeQuantity  (ArgumentTable aTable)
  {
    this(aTable, TimeUnitSettings.buildUnitNames());
  }

  /**
   * Sets the inherited cellTable and names before anything else, because evaluateCell reads
   * cellTable.getTokens. All unit fields start as null, so no cell has a value until a setter,
   * setCell or recalculate fills it.
   */
  public TimeQuantity  (ArgumentTable aTable, LinkedHashMap _names)
  {
    cellTable = aTable;
    names = _names;

    // Receives the same table and map as the inherited fields, so both views describe the same
    // cells.
    state = new TimeUnitSettings(aTable, _names);
  }

  // Computes the given unit from the first already known unit; returns false if it was known already or could not be derived.
  private boolean deriveUnit (TimeUnit unit, ArrayList inputs)
  {
    // inputs holds Integer ordinals, and contains boxes unit.ordinal() to compare them. A unit
    // that is already known is left untouched, which keeps user inputs and earlier outputs from
    // being overwritten.
    if(inputs.contains(unit.ordinal())) return false;

    // Each case tries the other units in a fixed priority, smallest unit first, skipping the
    // target itself, and takes the first one found in inputs. Only that single source feeds the
    // conversion. If no listed source is present, the field keeps whatever it held, and the return
    // value reports whether that field is non-null.
    switch (unit) {
      case Nanosekunda:
      {
        try
        {
          // Factor chain from a smaller unit to nanoseconds: 1000 per step from Mikrosekunda, then
          // seconds times 60 for Minuta and so on. Example: microseconds = 3 gives 3 * 1000 = 3000
          // nanoseconds.
          if(inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(microseconds, new FractionExpression(1000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(milliseconds, new FractionExpression(1000000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(seconds, new FractionExpression(1000000000L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(minutes, new FractionExpression(60000000000L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(quarters, new FractionExpression(900000000000L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(hours, new FractionExpression(3600000000000L));
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(days, new FractionExpression(86400000000000L));
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(weeks, new FractionExpression(604800000000000L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            // Miesiac is 30 days here: 30 * 86400 s * 1e9 = 2592000000000000 ns. Rok below uses
            // 365 days, 31536000000000000 ns, which still fits in a long.
            nanoseconds = CompositeExpression.multiply(months, new FractionExpression(2592000000000000L));          
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            nanoseconds = CompositeExpression.multiply(years, new FractionExpression(31536000000000000L));
          }
        } catch (ArithmeticException e)
        {
          nanoseconds = new Symbol("NaN");
        }

        // True also when the field already held a value from before this call, even though none of
        // the branches ran.
        return nanoseconds != null;
      }
      case Mikrosekunda:
      {

        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            // Going to a larger unit multiplies by a reciprocal fraction: 1/1000 here, so 5000
            // nanoseconds give 5 microseconds. The value stays exact instead of going through a
            // division of doubles.
            microseconds = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L,1000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            microseconds = CompositeExpression.multiply(milliseconds, new FractionExpression(1000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            microseconds = CompositeExpression.multiply(seconds, new FractionExpression(1000000L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            microseconds = CompositeExpression.multiply(minutes, new FractionExpression(60000000L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            microseconds = CompositeExpression.multiply(quarters, new FractionExpression(900000000L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            microseconds = CompositeExpression.multiply(hours, new FractionExpression(3600000000L));          
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            microseconds = CompositeExpression.multiply(days, new FractionExpression(86400000000L));          
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            microseconds = CompositeExpression.multiply(weeks, new FractionExpression(604800000000L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            microseconds = CompositeExpression.multiply(months, new FractionExpression(2592000000000L));          
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            microseconds = CompositeExpression.multiply(years, new FractionExpression(31536000000000L));
          }
        } catch (ArithmeticException e)
        {
          microseconds = new Symbol("NaN");
        }

        return microseconds != null;
      }
      case Milisekunda:
      {

        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 1000000L));
          } else
          if(inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 1000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(seconds, new FractionExpression(1000L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(minutes, new FractionExpression(60000L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(quarters, new FractionExpression(900000L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(hours, new FractionExpression(3600000L));          
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(days, new FractionExpression(86400000L));          
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(weeks, new FractionExpression(604800000L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(months, new FractionExpression(2592000000L));          
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            milliseconds = CompositeExpression.multiply(years, new FractionExpression(31536000000L));
          }
        } catch (ArithmeticException e)
        {
          milliseconds = new Symbol("NaN");
        }

        return milliseconds != null;
      }
      case Sekunda:
      {
        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            seconds = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 1000000000L));
          } else
          if(inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            seconds = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 1000000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            seconds = CompositeExpression.multiply(milliseconds, new FractionExpression(1L, 1000L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            // Example: minutes = 2 gives seconds = 2 * 60 = 120.
            seconds = CompositeExpression.multiply(minutes, new FractionExpression(60L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            seconds = CompositeExpression.multiply(quarters, new FractionExpression(900L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            seconds = CompositeExpression.multiply(hours, new FractionExpression(3600L));          
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            seconds = CompositeExpression.multiply(days, new FractionExpression(86400L));          
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            seconds = CompositeExpression.multiply(weeks, new FractionExpression(604800L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            seconds = CompositeExpression.multiply(months, new FractionExpression(2592000L));          
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            seconds = CompositeExpression.multiply(years, new FractionExpression(31536000L));
          }
        } catch (ArithmeticException e)
        {
          seconds = new Symbol("NaN");
        }

        return seconds != null;
      }
      case Minuta:
      {
        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            minutes = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 60000000000L));
          } else
          if (inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            minutes = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 60000000L));
          } else
          if (inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            minutes = CompositeExpression.multiply(milliseconds, new FractionExpression(1L, 60000L));
          } else
          if (inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            minutes = CompositeExpression.multiply(seconds, new FractionExpression(1L, 60L));
          } else
          if (inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            // Kwadrans is 15 minutes, so quarters = 3 gives minutes = 45. Factors for Kwadrans
            // elsewhere come from this one: 900 s, 4 per Godzina, 96 per Dzien.
            minutes = CompositeExpression.multiply(quarters, new FractionExpression(15L));
          } else
          if (inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            minutes = CompositeExpression.multiply(hours, new FractionExpression(60L));
          } else
          if (inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            minutes = CompositeExpression.multiply(days, new FractionExpression(1440L));
          } else
          if (inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            minutes = CompositeExpression.multiply(weeks, new FractionExpression(10080L));
          } else
          if (inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            minutes = CompositeExpression.multiply(months, new FractionExpression(43200L));
          } else
          if (inputs.contains(TimeUnit.Rok.ordinal()))
          {
            minutes = CompositeExpression.multiply(years, new FractionExpression(525600L));
          }
        } catch (ArithmeticException e)
        {
          minutes = new Symbol("NaN");
        }

        return minutes != null;
      }
      case Kwadrans:
      {

        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            quarters = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 900000000000L));
          } else
          if (inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            quarters = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 900000000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            quarters = CompositeExpression.multiply(milliseconds, new FractionExpression(1L, 900000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            quarters = CompositeExpression.multiply(seconds, new FractionExpression(1L, 900L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            quarters = CompositeExpression.multiply(minutes, new FractionExpression(1L, 15L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            // Example: hours = 2 gives quarters = 2 * 4 = 8.
            quarters = CompositeExpression.multiply(hours, new FractionExpression(4L));
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            quarters = CompositeExpression.multiply(days, new FractionExpression(96L));
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            quarters = CompositeExpression.multiply(weeks, new FractionExpression(672L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            quarters = CompositeExpression.multiply(months, new FractionExpression(2880L));
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            quarters = CompositeExpression.multiply(years, new FractionExpression(35040L));
          }
          
        } catch (ArithmeticException e)
        {
          quarters = new Symbol("NaN");
        }

        return quarters != null;
      }
      case Godzina:
      {
        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            hours = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 3600000000000L));
          } else
          if (inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            hours = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 3600000000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            hours = CompositeExpression.multiply(milliseconds, new FractionExpression(1L, 3600000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            hours = CompositeExpression.multiply(seconds, new FractionExpression(1L, 3600L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            hours = CompositeExpression.multiply(minutes, new FractionExpression(1L, 60L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            hours = CompositeExpression.multiply(quarters, new FractionExpression(1L, 4L));
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            hours = CompositeExpression.multiply(days, new FractionExpression(24L));
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            hours = CompositeExpression.multiply(weeks, new FractionExpression(168L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            hours = CompositeExpression.multiply(months, new FractionExpression(720L));
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            hours = CompositeExpression.multiply(years, new FractionExpression(8760L));
          }
        } catch (ArithmeticException e)
        {
          hours = new Symbol("NaN");
        }
        return hours != null;
      }
      case Dzien:
      {
        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            days = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 86400000000000L));
          } else
          if(inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            days = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 86400000000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            days = CompositeExpression.multiply(milliseconds, new FractionExpression(1L, 86400000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            days = CompositeExpression.multiply(seconds, new FractionExpression(1L, 86400L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            days = CompositeExpression.multiply(minutes, new FractionExpression(1L, 1440L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            days = CompositeExpression.multiply(quarters, new FractionExpression(1L, 96L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            days = CompositeExpression.multiply(hours, new FractionExpression(1L, 24L));
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            days = CompositeExpression.multiply(weeks, new FractionExpression(7L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            // A Miesiac is taken as exactly 30 days and a Rok as 365 days. Every month and year
            // factor in this method follows from those two values.
            days = CompositeExpression.multiply(months, new FractionExpression(30L));
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            days = CompositeExpression.multiply(years, new FractionExpression(365L));
          }
        } catch (ArithmeticException e)
        {
          days = new Symbol("NaN");
        }

        return days != null;
      }
      case Tydzien:
      {
        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            weeks = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 604800000000000L));
          } else
          if(inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            weeks = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 604800000000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            weeks = CompositeExpression.multiply(milliseconds, new FractionExpression(1L, 604800000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            weeks = CompositeExpression.multiply(seconds, new FractionExpression(1L, 604800L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            weeks = CompositeExpression.multiply(minutes, new FractionExpression(1L, 10080L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            weeks = CompositeExpression.multiply(quarters, new FractionExpression(1L, 672L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            weeks = CompositeExpression.multiply(hours, new FractionExpression(1L, 168L));
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            weeks = CompositeExpression.multiply(days, new FractionExpression(1L, 7L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            // Unlike the exact factors above, this one is 30/7 rounded to six decimals:
            // 4285714/1000000 = 4.285714. One month therefore gives 4.285714 weeks, not the exact
            // 4.2857142...
            weeks = CompositeExpression.multiply(months, new FractionExpression(4285714L, 1000000L));
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            // 365/7 rounded to six decimals, 52.142857. One year gives 52.142857 weeks.
            weeks = CompositeExpression.multiply(years, new FractionExpression(52142857L, 1000000L));
          }
        } catch (ArithmeticException e)
        {
            weeks = new Symbol("NaN");
        }
        return weeks != null;
      }
      case Miesiac:
      {
        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            months = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 2592000000000000L));
          } else
          if(inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            months = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 2592000000000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            months = CompositeExpression.multiply(milliseconds, new FractionExpression(1L, 2592000000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            months = CompositeExpression.multiply(seconds, new FractionExpression(1L, 2592000L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            months = CompositeExpression.multiply(minutes, new FractionExpression(1L, 43200L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            months = CompositeExpression.multiply(quarters, new FractionExpression(1L, 2880L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            months = CompositeExpression.multiply(hours, new FractionExpression(1L, 720L));
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            months = CompositeExpression.multiply(days, new FractionExpression(1L, 30L));
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            // 7/30 rounded to six decimals, 0.233333, so 3 weeks give 0.699999 months rather than
            // exactly 0.7.
            months = CompositeExpression.multiply(weeks, new FractionExpression(233333L, 1000000L));
          } else
          if(inputs.contains(TimeUnit.Rok.ordinal()))
          {
            // 365/30 rounded to six decimals, 12.166667. Example: 2 years give 24.333334 months.
            months = CompositeExpression.multiply(years, new FractionExpression(12166667L, 1000000L));
          }
        } catch (ArithmeticException e)
        {
            months = new Symbol("NaN");
        }
        return months != null;
      }
      case Rok:
      {
        try
        {
          if(inputs.contains(TimeUnit.Nanosekunda.ordinal()))
          {
            years = CompositeExpression.multiply(nanoseconds, new FractionExpression(1L, 31536000000000000L));
          } else
          if(inputs.contains(TimeUnit.Mikrosekunda.ordinal()))
          {
            years = CompositeExpression.multiply(microseconds, new FractionExpression(1L, 31536000000000L));
          } else
          if(inputs.contains(TimeUnit.Milisekunda.ordinal()))
          {
            years = CompositeExpression.multiply(milliseconds, new FractionExpression(1L, 31536000000L));
          } else
          if(inputs.contains(TimeUnit.Sekunda.ordinal()))
          {
            years = CompositeExpression.multiply(seconds, new FractionExpression(1L, 31536000L));
          } else
          if(inputs.contains(TimeUnit.Minuta.ordinal()))
          {
            years = CompositeExpression.multiply(minutes, new FractionExpression(1L, 525600L));
          } else
          if(inputs.contains(TimeUnit.Kwadrans.ordinal()))
          {
            years = CompositeExpression.multiply(quarters, new FractionExpression(1L, 35040L));
          } else
          if(inputs.contains(TimeUnit.Godzina.ordinal()))
          {
            years = CompositeExpression.multiply(hours, new FractionExpression(1L, 8760L));
          } else
          if(inputs.contains(TimeUnit.Dzien.ordinal()))
          {
            years = CompositeExpression.multiply(days, new FractionExpression(1L, 365L));
          } else
          if(inputs.contains(TimeUnit.Tydzien.ordinal()))
          {
            // 7/365 rounded to six decimals, 0.019178.
            years = CompositeExpression.multiply(weeks, new FractionExpression(19178L, 1000000L));
          } else
          if(inputs.contains(TimeUnit.Miesiac.ordinal()))
          {
            // 30/365 rounded to six decimals, 0.082192. Example: 12 months give 0.986304 years.
            years = CompositeExpression.multiply(months, new FractionExpression(82192L, 1000000L));
          }
        } catch (ArithmeticException e)
        {
            years = new Symbol("NaN");
        }
        return years != null;
      }
      default:
      {
        // Any TimeUnit constant without a case here is never derived.
        return false;
      }
    }
  }

  // Values are computed with 10 decimals; the previous precision is restored afterwards.
  @Override
  public ArrayList valuesOf (int id, boolean solve)
  {
    // The current rounding precision is captured before it is changed so the finally block can put
    // it back.
    int roundDecimals = MathUtils.getDecimals();
    
    try
    {
      MathUtils.setDecimals(10);
      // Ten decimals apply only while the inherited computation runs. The solve flag of this
      // method is not forwarded: true is passed in every case.
      return super.valuesOf(id, true);
    } catch (Exception e)
    {
      throw e;
    } finally
    {
      // Runs on both normal return and exception. Example: if the precision was 2 before the call,
      // it is 2 again afterwards even when super.valuesOf throws.
      MathUtils.setDecimals(roundDecimals);
    }
  }

  public void setMicroseconds (MathNode _value)
  {
    // The previous value is captured before the assignment so updateValue receives both the old
    // and the new node.
    MathNode previous = microseconds;

    microseconds = _value;

    // The field is assigned before updateValue runs, so anything the call reads through
    // getCellValue already sees the new value.
    updateValue(TimeUnit.Mikrosekunda.ordinal(), microseconds, previous);
  }

  public void setMilliseconds (MathNode _value)
  {
    MathNode previous = milliseconds;

    milliseconds = _value;

    updateValue(TimeUnit.Milisekunda.ordinal(), milliseconds, previous);
  }

  /**
   * The identifier must be a valid TimeUnit ordinal, or values()[identifier] throws
   * ArrayIndexOutOfBoundsException. A value that evaluateCell refuses is not set, and its
   * diagnostics are returned; otherwise the call returns null.
   */
  @Override
  public Diagnostics evaluate (int identifier, MathNode rawValue) {
    // Only values accepted by isValidLink go through checkCell. Any other value skips validation
    // and is stored directly by the switch below.
    if (isValidLink(rawValue))
    {
      Diagnostics diagnostics = checkCell(identifier, rawValue);
      if (diagnostics.hasErrors())
        return diagnostics;
    }
    // Each case routes to a setter rather than setCell, so the change always reaches updateValue
    // together with the cell's previous value.
    switch (TimeUnit.values()[identifier])
    {
      case Nanosekunda:
      {
        setNanoseconds(rawValue);
        break;
      }
      case Mikrosekunda:
      {
        setMicroseconds(rawValue);
        break;
      }
      case Milisekunda:
      {
        setMilliseconds(rawValue);
        break;
      }
      case Sekunda:
      {
        setSeconds(rawValue);
        break;
      }
      case Minuta:
      {
        setMinutes(rawValue);
        break;
      }
      case Kwadrans:
      {
        setQuarters(rawValue);
        break;
      }
      case Godzina:
      {
        setHours(rawValue);
        break;
      }
      case Dzien:
      {
        setDays(rawValue);
        break;
      }
      case Tydzien:
      {
        setWeeks(rawValue);
        break;
      }
      case Miesiac:
      {
        setMonths(rawValue);
        break;
      }
      case Rok:
      {
        setYears(rawValue);
        break;
      }
    }

    // Null signals that the value was stored, while a non-null result carries errors and means
    // nothing was changed.
    return null;
  }

  public void setMinutes (MathNode _value)
  {
    // Same capture-then-update order as the other setters: the old node must be read before the
    // field is overwritten.
    MathNode previous = minutes;

    minutes = _value;

    updateValue(TimeUnit.Minuta.ordinal(), minutes, previous);
  }

  @Override
  public void setCell(int id, MathNode rawValue)
  {
    // Stores the value without calling updateValue, so no previous value is passed on and nothing
    // beyond the field changes. An id outside the enum range throws ArrayIndexOutOfBoundsException
    // from values()[id].
    switch (TimeUnit.values()[id])
    {
      case Nanosekunda:
      {
        nanoseconds = rawValue;
        break;
      }
      case Mikrosekunda:
      {
        microseconds = rawValue;
        break;
      }
      case Milisekunda:
      {
        milliseconds = rawValue;
        break;
      }
      case Sekunda:
      {
        seconds = rawValue;
        break;
      }
      case Minuta:
      {
        minutes = rawValue;
        break;
      }
      case Kwadrans:
      {
        quarters = rawValue;
        break;
      }
      case Godzina:
      {
        hours = rawValue;
        break;
      }
      case Dzien:
      {
        days = rawValue;
        break;
      }
      case Tydzien:
      {
        weeks = rawValue;
        break;
      }
      case Miesiac:
      {
        months = rawValue;
        break;
      }
      case Rok:
      {
        years = rawValue;
        break;
      }
    }
  }

  public void setNanoseconds (MathNode _value)
  {
    // Previous value captured first, as in every setter here, because updateValue compares it with
    // the new one.
    MathNode previous = nanoseconds;

    nanoseconds = _value;

    updateValue(TimeUnit.Nanosekunda.ordinal(), nanoseconds, previous);
  }

  public void setYears (MathNode _value)
  {
    MathNode previous = years;

    years = _value;

    updateValue(TimeUnit.Rok.ordinal(), years, previous);
  }

  public void setSeconds (MathNode _value)
  {
    MathNode previous = seconds;

    seconds = _value;

    updateValue(TimeUnit.Sekunda.ordinal(), seconds, previous);
  }

  public void setWeeks (MathNode _value)
  {
    MathNode previous = weeks;

    weeks = _value;

    updateValue(TimeUnit.Tydzien.ordinal(), weeks, previous);
  }

  // Repeats the derivation until no further unit can be computed.
  @Override
  protected void recalculate() {
    // resetSheets runs first so earlier outputs are dropped before the lists are copied.
    resetSheets();
    
    boolean found;
    // Clones are used because units grows during the loop, and adding to it must not change the
    // inherited inputIds or outputIds lists.
    ArrayList units = (ArrayList)inputIds.clone();
    // Outputs that survived resetSheets also count as known, so deriveUnit does not recompute
    // them.
    units.addAll((ArrayList)outputIds.clone());

    do
    {
      // Inside a pass, units is not updated, so every deriveUnit call in one pass converts from
      // the units known at the start of that pass. Example: with only Godzina = 2 given, the first
      // pass gives nanoseconds = 2 * 3600000000000 and quarters = 2 * 4 = 8, each directly from
      // hours.
      found = false;

      // Calls run in a fixed order and each one is tried even if an earlier one succeeded. A unit
      // whose conversion threw ArithmeticException also counts as found, with a NaN value.
      if (deriveUnit(TimeUnit.Nanosekunda, units))
      {
        markOutput(TimeUnit.Nanosekunda.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Mikrosekunda, units))
      {
        markOutput(TimeUnit.Mikrosekunda.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Milisekunda, units))
      {
        markOutput(TimeUnit.Milisekunda.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Sekunda, units))
      {
        markOutput(TimeUnit.Sekunda.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Minuta, units))
      {
        markOutput(TimeUnit.Minuta.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Kwadrans, units))
      {
        markOutput(TimeUnit.Kwadrans.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Godzina, units))
      {
        markOutput(TimeUnit.Godzina.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Dzien, units))
      {
        markOutput(TimeUnit.Dzien.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Tydzien, units))
      {
        markOutput(TimeUnit.Tydzien.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Miesiac, units))
      {
        markOutput(TimeUnit.Miesiac.ordinal());
        found = true;
      }
      if (deriveUnit(TimeUnit.Rok, units))
      {
        markOutput(TimeUnit.Rok.ordinal());
        found = true;
      }
      // Appending outputIds after the pass lets units recorded there during this pass count as
      // known to deriveUnit in the next pass. deriveUnit then returns false for them, and the loop
      // stops once a pass changes nothing. Duplicate entries do not matter because only contains
      // is used.
      units.addAll((ArrayList)outputIds.clone());
    }
    while (found);
  }

  @Override
  public void clear ()
  {
    // Every unit field is reset, inputs included, unlike resetSheets, which resets only the fields
    // listed in outputIds.
    nanoseconds = null;
    microseconds = null;
    milliseconds = null;
    seconds = null;
    minutes = null;
    quarters = null;
    hours = null;
    days = null;
    weeks = null;
    months = null;
    years = null;

    // Runs after the fields are nulled, so the inherited state is cleared while no unit value
    // remains.
    super.clear();
  }

  @Override
  protected Diagnostics evaluateCell (int id, MathNode rawValue)
  {
    Diagnostics diag;
    // An id outside the enum range throws ArrayIndexOutOfBoundsException here, before any
    // diagnostics exist.
    TimeUnit unit = TimeUnit.values()[id];

    // The diagnostics are tied to this cell's id and its tokens from the argument table, which the
    // three-argument constructor must have set.
    diag = new Diagnostics(id, cellTable.getTokens(id));
    
    // A Range is built from the node's evaluated value so the bounds can be adjusted before
    // validation.
    Range value = new Range(rawValue.getValue());

    // An overflowing value gets a single error and returns at once, so validateRange never sees
    // it.
    if (MathUtils.isOverflow(value.getValue()))
    {
      diag.add(new Diagnostic(Diagnostic.Severity.Error, Messages.translate("Niepoprawna wartość")));

      return diag;
    }

    // Time cannot be negative: clamp the lower bound to zero.
    if (value.getValue() <= 0)
    {
      value.setLowerBound(0);
      value.setLowerSet(true);
    }

    // The bounds and their set flags come from the Range, including the lower bound of 0 set
    // above.
    validateRange(diag, value.getLowerBound(), value.isLowerSet(), value.getUpperBound(), value.isUpperSet());

    return diag;
  }

  public MathNode getDays ()
  {
    return days;
  }

  public MathNode getHours ()
  {
    return hours;
  }

  public MathNode getQuarters ()
  {
    return quarters;
  }

  public MathNode getMonths ()
  {
    return months;
  }

  public MathNode getMicroseconds ()
  {
    return microseconds;
  }

  public MathNode getMilliseconds ()
  {
    return milliseconds;
  }

  public MathNode getMinutes ()
  {
    return minutes;
  }

  public MathNode getNanoseconds ()
  {
    return nanoseconds;
  }

  public MathNode getYears ()
  {
    return years;
  }

  public MathNode getSeconds ()
  {
    return seconds;
  }

  @Override
  public void resetSheets ()
  {
    // Only cells listed as outputs are nulled. Fields given as inputs keep their values, so
    // recalculate can derive from them again.
    for (int i : (ArrayList<Integer>)outputIds)
    {
      switch (TimeUnit.values()[i])
      {
      case Nanosekunda:
        nanoseconds = null;
        break;
      case Mikrosekunda:
        microseconds = null;
        break;
      case Milisekunda:
        milliseconds = null;
        break;
      case Sekunda:
        seconds = null;
        break;
      case Minuta:
        minutes = null;
        break;
      case Kwadrans:
        quarters = null;
        break;
      case Godzina:
        hours = null;
        break;
      case Dzien:
        days = null;
        break;
      case Tydzien:
        weeks = null;
        break;
      case Miesiac:
        months = null;
        break;
      case Rok:
        years = null;
        break;
      }
    }

    // Runs after the fields are nulled, while outputIds still lists the cells that the loop above
    // read.
    super.resetSheets();
  }

  public MathNode getWeeks ()
  {
    return weeks;
  }

  @Override
  public String getTitle ()
  {
    // The title is looked up through Messages.translate, so the shown text follows the active
    // translation.
    return Messages.translate("Czas");
  }

  public void setDays (MathNode _value)
  {
    MathNode previous = days;

    days = _value;

    updateValue(TimeUnit.Dzien.ordinal(), days, previous);
  }

  public void setHours (MathNode _value)
  {
    MathNode previous = hours;

    hours = _value;

    updateValue(TimeUnit.Godzina.ordinal(), hours, previous);
  }
  
  @Override
  public MathNode getCellValue (int id)
  {
    // Maps the cell id to the getter of the same unit, the reverse of the dispatch in evaluate and
    // setCell. An id outside the enum range throws ArrayIndexOutOfBoundsException.
    switch(TimeUnit.values()[id])
    {
      case Nanosekunda:
      {
        return getNanoseconds();
      }
      case Mikrosekunda:
      {
        return getMicroseconds();
      }
      case Milisekunda:
      {
        return getMilliseconds();
      }
      case Sekunda:
      {
        return getSeconds();
      }
      case Minuta:
      {
        return getMinutes();
      }
      case Kwadrans:
      {
        return getQuarters();
      }
      case Godzina:
      {
        return getHours();
      }
      case Dzien:
      {
        return getDays();
      }
      case Tydzien:
      {
        return getWeeks();
      }
      case Miesiac:
      {
        return getMonths();
      }
      case Rok:
      {
        return getYears();
      }
    }
    
    // Reached only for a TimeUnit constant that has no case above.
    return null;
  }
  public void setQuarters (MathNode _value)
  {
    // Same pattern as the other setters: keep the old node, assign the new one, then report both
    // to updateValue.
    MathNode previous = quarters;

    quarters = _value;

    updateValue(TimeUnit.Kwadrans.ordinal(), quarters, previous);
  }

  public void setMonths (MathNode _value)
  {
    // The Miesiac setter. After recalculate, the value stored here feeds the month-based
    // conversion factors in deriveUnit.
    MathNode previous = months;

    months = _value;

    updateValue(TimeUnit.Miesiac.ordinal(), months, previous);
  }
}
