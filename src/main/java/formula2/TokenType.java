/*
 * Kinds of formula tokens, most in begin and end pairs; each kind maps to the NodeType its opening
 * token stands for, and ending and plain tokens map to Default.
 */
package formula2;

import formula.NodeType;

/**
 * Часть (или "токен") формулы
 */
public enum TokenType {
    FRACTIONBEGIN,
    FRACTIONBEGINNUMBER,
    FRACTIONEND,

    COUNTERBEGIN,
    COUNTEREND,
    DENOMINATORBEGIN,
    DENOMINATOREND,

    //корень
    SQRT,
    SQRTEND,

    SQRTPOW,
    SQRTPOWEND,

    POW,
    POWEND,

    CURRENTPOS,

    //пи
    PI,
    INTERPUNCT,

    SIN,
    COS,
    TG,
    CTG,

    SUB,
    SUBEND,
    ROWBEGIN,
    ROWEND,
    COLBEGIN,
    COLEND,
    MATRIXBEGIN,
    MATRIXEND,
    DEFAULT,

    HLINEBEGIN,
    HLINEEND,

    HLINEPHRASEBEGIN,
    HLINEPHRASEEND,
    EQUATIONSBEGIN,
    EQUATIONSEND,
    LINESBEGIN,
    LINESEND,
    COLORBEGIN,
    COLOREND,
    COLORNUMBERBEGIN,
    COLORNUMBEREND,
    TABLEBEGIN,
    TABLEEND;

    /**
     * Every constant starts as Default; the static block below overrides the opening kinds.
     */
    TokenType() {
        displayType = NodeType.Default;
    }

    private NodeType displayType;

    /**
     * Returns Default for every constant the static block does not assign.
     */
    public NodeType nodeType() {
        return displayType;
    }

    static {
        // Runs after all constants are built, so it replaces the constructor's Default.
        // FRACTIONBEGIN and FRACTIONBEGINNUMBER both map to Fraction, and SIN, PI or INTERPUNCT
        // stay Default.
        FRACTIONBEGIN.displayType = NodeType.Fraction;
        FRACTIONBEGINNUMBER.displayType = NodeType.Fraction;
        COUNTERBEGIN.displayType = NodeType.Counter;
        DENOMINATORBEGIN.displayType = NodeType.Denominator;
        SQRT.displayType = NodeType.Sqrt;
        SQRTPOW.displayType = NodeType.SqrtPow;
        POW.displayType = NodeType.Pow;
        SUB.displayType = NodeType.SubScript;
        ROWBEGIN.displayType = NodeType.Row;
        COLBEGIN.displayType = NodeType.Col;
        MATRIXBEGIN.displayType = NodeType.Matrix;
        TABLEBEGIN.displayType = NodeType.Table;
        EQUATIONSBEGIN.displayType = NodeType.Equations;
        LINESBEGIN.displayType = NodeType.Lines;
        DEFAULT.displayType = NodeType.Default;
        HLINEBEGIN.displayType = NodeType.HLine;
        HLINEPHRASEBEGIN.displayType = NodeType.HLinePhrase;
        COLORBEGIN.displayType = NodeType.Color;
        COLORNUMBERBEGIN.displayType = NodeType.ColorNumber;
        CURRENTPOS.displayType = NodeType.CurrentPos;
    }
}
