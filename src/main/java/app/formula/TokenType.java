/*
 * Token categories: constant, x/y/z variables, relation signs, markers.
 */
package app.formula;

public enum TokenType {
    Constant,
    VariableX,
    VariableY,
    VariableZ,
    SignEqual,
    SignEqualOrLess,
    SignEqualOrGreater,
    SignLess,
    SignGreater,
    QuestionMark,
    None;
}
