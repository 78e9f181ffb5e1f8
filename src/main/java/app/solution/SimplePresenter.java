package app.solution;

import android.util.Pair;

import app.formula.ExpressionFormatter;
import app.formula.Relation;

import app.expr.SimplePresentation;

import math.CompositeExpression;

import app.cell.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presents a single value, always Calculated. The mul flag picks between formatted output and the
 * value's raw children.
 */
public class SimplePresenter implements Presenter {
    private final SimplePresentation presentation;
    private final boolean mul;

    public SimplePresenter(SimplePresentation presentation, boolean mul) {
        this.presentation = presentation;
        this.mul = mul;
    }

    @Override
    public ItemState getType() {
        return ItemState.Calculated;
    }

    @Override
    public Pair getPair() {
        // With mul off, a pair of the detected comparison and the formatted value is returned, or
        // null when comparisonOf finds none. The value is formatted here even though getParts with
        // mul off uses raw children.
        if (mul) {
            return null;
        } else {
            Relation relation = ExpressionFormatter.comparisonOf(presentation.getValue());
            if (relation == null) {
                return null;
            } else {
                return new Pair<>(relation, CompositeExpression.format(presentation.getValue()));
            }
        }
    }

    @Override
    public String[] getParts() {
        final List<String> result = new ArrayList<String>();
        // mul set: tokens come from CompositeExpression.format; otherwise the value's children are
        // copied in order.
        if (mul) {
            Collections.addAll(result, CompositeExpression.format(presentation.getValue()));
        } else {
            result.addAll(presentation.getValue().getChildren());
        }
        return result.toArray(new String[result.size()]);
    }
}
