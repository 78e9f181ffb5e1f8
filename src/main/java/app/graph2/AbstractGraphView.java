package app.graph2;

/**
 * Declares no members; all behaviour is inherited from g8.a_2.
 */
public abstract class AbstractGraphView extends g8.a_2 {
}
