package formula2;

/**
 * Режим выравнивания для элементов
 */
public enum AlignMode {
    /**
     * MatrixBox takes one of these modes in its constructor.
     */
    Matrix,
    Equation,
    None,
    Middle
}
