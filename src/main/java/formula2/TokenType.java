package formula2;

import formula.ElementType;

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
     * Every constant starts as Default. The static block runs after all constants exist and
     * overrides the begin tokens. End tokens, PI, INTERPUNCT and the trigonometric names keep
     * Default.
     */
    TokenType() {
        displayType = ElementType.Default;
    }

    private ElementType displayType;

    public ElementType getDisplayType() {
        return displayType;
    }

    static {
        FRACTIONBEGIN.displayType = ElementType.Fraction;
        FRACTIONBEGINNUMBER.displayType = ElementType.Fraction;
        COUNTERBEGIN.displayType = ElementType.Counter;
        DENOMINATORBEGIN.displayType = ElementType.Denominator;
        SQRT.displayType = ElementType.Sqrt;
        SQRTPOW.displayType = ElementType.SqrtPow;
        POW.displayType = ElementType.Pow;
        SUB.displayType = ElementType.SubScript;
        ROWBEGIN.displayType = ElementType.Row;
        COLBEGIN.displayType = ElementType.Col;
        MATRIXBEGIN.displayType = ElementType.Matrix;
        TABLEBEGIN.displayType = ElementType.Table;
        EQUATIONSBEGIN.displayType = ElementType.Equations;
        LINESBEGIN.displayType = ElementType.Lines;
        DEFAULT.displayType = ElementType.Default;
        HLINEBEGIN.displayType = ElementType.HLine;
        HLINEPHRASEBEGIN.displayType = ElementType.HLinePhrase;
        COLORBEGIN.displayType = ElementType.Color;
        COLORNUMBERBEGIN.displayType = ElementType.ColorNumber;
        CURRENTPOS.displayType = ElementType.CurrentPos;
    }
}
