package formula;

/**
 * The enum Node type lists representations of view of module.
 */
public enum NodeType {
    /**
     * Fraction node type.
     */
    Fraction,               //Ulamek
    Counter,                //Licznik
    Denominator,            //Mianownik
    Pow,                    // Potega
    Sqrt,                   // Pierwiastek
    /**
     * Shares its note with Sqrt; it is a separate value from Sqrt.
     */
    SqrtPow,                //Pierwiastek
    /**
     * Default node type of String.
     */
    Default,
    Start,                  // start of Formula
    /**
     * Operator node type.
     */
    Operator,
    Bracket,                // nawias
    /**
     * Either "," or "." as the decimal separator.
     */
    DecimalSeparator,       // ,lub .
    End,                    // koniec
    DeleteAll,
    Delete,                 // delete char
    SubScript,              //indeks dolny
    Row,                    // Wiersz
    Col,                    // Kolumn
    Matrix,                 // Macierz
    HLine,                  //Kreska pozioma
    HLinePhrase,            // Wyrażenie 'kreska pozioma'
    /**
     * Container type for a system of equations.
     */
    Equations,              // FixedModule for Systems of equations
    /**
     * Container type for lines.
     */
    Lines,                  //FixedModule for Lines
    Color,                  // Kolor
    ColorNumber,            // Liczba kolorowa
    CurrentPos,             // Obecna pozycja
    Table,                  // Tabela
    Reciprocal,             // odwrotność
    TwoPoints,              // dwa punkty
    Vector2D,               // wektor2d

    /**
     * validate accepts None and Unknown without checks.
     */
    None,                   // brak
    Unknown,
    Ignore,
    NeedReplace,

    Text                    // zwykły tekst

}
