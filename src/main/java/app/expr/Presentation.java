/*
 * Common type for displayable results; getType tells callers which kind to expect.
 */
package app.expr;

public interface Presentation {

    ElementType getType();
}
