package app.sequence;

import app.calc.CalcScreen;

/**
 * Shared base type registered as the target screen class for every sequence item; carries no
 * members of its own.
 */
public abstract class SequenceCategoryBase extends CalcScreen 
{
}
