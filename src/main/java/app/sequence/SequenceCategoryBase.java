/*
 * Empty abstract CalculatorScreen subtype that sequence items name as their screen class.
 */
package app.sequence;

import screens.CalculatorScreen;

public abstract class SequenceCategoryBase extends CalculatorScreen 
{
}
