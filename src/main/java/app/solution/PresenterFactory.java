/*
 * Picks the presenter class for a presentation by its reported type and casts the presentation to
 * the matching subclass. SetPresenter and SimpleSetPresenter call back into it for each child, so
 * nested presentations are resolved recursively with the same mul flag.
 */
package app.solution;

import app.expr.ExpressionWrapper;
import app.expr.InfiniteSolutions;
import app.expr.NoSolutionResult;
import app.expr.Point2DPresentation;
import app.expr.Presentation;
import app.expr.SetPresentation;
import app.expr.SimplePresentation;
import app.expr.SimpleSetPresentation;
import app.expr.StaticListPresentation;
import app.expr.TextPresentation;
import app.expr.Vector2DPresentation;

public abstract class PresenterFactory {
    /**
     * Delegates with notDisplayedItems set to null.
     */
    public static Presenter create(Presentation presentation, boolean mul) {
        return create(presentation, null, mul);
    }

    public static Presenter create(Presentation presentation, String[] notDisplayedItems, boolean mul) {
        // A type outside the listed cases yields null, and SetPresenter and SimpleSetPresenter
        // call getParts on the result directly, so callers must handle null. A presentation whose
        // class does not match its type fails with ClassCastException. The mul flag reaches only
        // the point, set, vector, simple and simple-set presenters.
        switch (presentation.getType()) {
            case StaticPresentation:
                return new StaticPresentationPresenter((StaticListPresentation) presentation);
            case Point2D:
                return new Point2DPresenter((Point2DPresentation) presentation, mul);
            case Set:
                return new SetPresenter((SetPresentation) presentation, mul);
            case Vector2D:
                return new Vector2DPresenter((Vector2DPresentation) presentation, mul);
            case Simple:
                return new SimplePresenter((SimplePresentation) presentation, mul);
            case Expression:
                return new ExpressionPresenter((ExpressionWrapper) presentation);
            case SimpleSet:
                return new SimpleSetPresenter((SimpleSetPresentation) presentation, mul);
            case NoSolution:
                return new NoSolutionPresenter((NoSolutionResult) presentation);
            case InfinitelyManySolutions:
                return new InfiniteSolutionsPresenter((InfiniteSolutions) presentation);
            case Text:
                return new TextPresenter((TextPresentation) presentation);
            default:
                return null;
        }
    }
}
