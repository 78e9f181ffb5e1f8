/*
 * Presents a two-component vector as bracketed tokens and derives its item state from the
 * direction of each component.
 */
package app.solution;

import android.util.Pair;

import app.expr.Direction;
import app.expr.Vector2DPresentation;

import math.CompositeExpression;

import app.cell.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Vector2DPresenter implements Presenter {
    private final Vector2DPresentation presentation;
    private final boolean mul;

    public Vector2DPresenter(Vector2DPresentation presentation, boolean mul) {
        this.presentation = presentation;
        this.mul = mul;
    }

    /**
     * Branch order matters: Output with Undefined passes the first three tests and lands on Mixed,
     * while Input with Input or Undefined with Undefined falls through to Calculated.
     */
    @Override
    public ItemState getType() {
        // Input when only one coordinate is given, mixed when the directions differ otherwise
        if (presentation.getFirstDirection() == Direction.Output && presentation.getSecondDirection() == Direction.Output) {
            return ItemState.Calculated;
        } else if (presentation.getFirstDirection() == Direction.Input && presentation.getSecondDirection() == Direction.Undefined) {
            return ItemState.Input;
        } else if (presentation.getSecondDirection() == Direction.Input && presentation.getFirstDirection() == Direction.Undefined) {
            return ItemState.Input;
        } else if (presentation.getSecondDirection() != presentation.getFirstDirection()) {
            return ItemState.Mixed;
        } else {
            return ItemState.Calculated;
        }
    }

    @Override
    public Pair getPair() {
        return null;
    }

    @Override
    public String[] getParts() {
        // Each component is formatted with CompositeExpression.format when mul is set, else its
        // children are appended as they are; a null component becomes "?". With first children [2]
        // and second null, the tokens are "[", "2", ";", "?", "]". Unlike the point form, the
        // separator has no trailing space.
        final List<String> result = new ArrayList<String>();
        result.add("[");
        if (presentation.getFirstPoint() != null) {
            if (mul) {
                Collections.addAll(result, CompositeExpression.format(presentation.getFirstPoint()));
            } else {
                result.addAll(presentation.getFirstPoint().getChildren());
            }
        } else {
            result.add("?");
        }
        result.add(";");
        if (presentation.getSecondPoint() != null) {
            if (mul) {
                Collections.addAll(result, CompositeExpression.format(presentation.getSecondPoint()));
            } else {
                result.addAll(presentation.getSecondPoint().getChildren());
            }
        } else {
            result.add("?");
        }

        result.add("]");
        return result.toArray(new String[result.size()]);
    }
}
