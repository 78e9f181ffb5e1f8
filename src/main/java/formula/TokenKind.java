/*
 * Lists four token kinds: Default, Operator, Bracket and Pow.
 */
package formula;

public enum TokenKind {
    Default,
    Operator,
    Bracket,
    Pow               // Pot
}
