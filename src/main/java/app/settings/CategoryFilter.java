/*
 * Decides, category by category, whether one is accepted; subclasses supply the rule.
 */
package app.settings;

public abstract class CategoryFilter {
    public abstract Boolean accepts(Category category);
}
