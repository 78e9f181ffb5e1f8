/*
 * Maps a pair of indexes to a presenter. parent selects a Category by ordinal, and position
 * selects a constant of that category's own enum. That constant is passed, with the Context, to a
 * new instance of the matching factory. No state is kept between calls.
 */
package app.parameter;

import android.content.Context;

import app.equation.EquationPresenterFactory;
import app.factory.InputFactory;
import app.factory2.ViewFactory;
import app.factory3.ComponentFactory;
import app.factory5.ChannelLoaderFactory;
import app.factory5.LoaderFactory;
import app.presenter.ModelPresenterFactory;
import app.presenter.PresenterFactory;
import app.sequence.SequenceType;
import app.settings.Category;
import app.triangle2.ShapeType;
import app.units2.UnitCategory;
import app.vector.VectorToolType;

import geometry.CircleConstruction;
import geometry.EquationGrade;
import geometry.FactorCalculator;
import geometry.LineEquation;
import geometry.QuadraticFunction;

import geometry2.ConstructionType;

import equations.EquationDimension;

import coordinates.CoordinateSystemPresenter;

import linearfunction.LinearFunctionPresenter;

import sum.Presenter;

public abstract class ParameterPresenterFactory {

    public static Presenter createPresenter(int position, int parent, Context context) {
        // Both indexes are ordinals, so reordering Category or any of these enums changes which
        // presenter a stored index opens. An index outside an enum's range throws
        // ArrayIndexOutOfBoundsException. For example, when parent is the ordinal of Equations and
        // position is 0, EquationDimension.values()[0] goes to EquationPresenterFactory.
        switch (Category.values()[parent]) {
            case Algebra:
                return new LoaderFactory().create(FactorCalculator.Mode.values()[position], context);
            case Equations:
                return new EquationPresenterFactory().createPresenter(EquationDimension.values()[position], context);
            case Sequences:
                return new ModelPresenterFactory().createPresenter(SequenceType.values()[position], context);
            case AnalyticGeometry:
                return new ViewFactory().createPresenter(VectorToolType.values()[position], context);
            case GeometrySolver:
                return new PresenterFactory().createPresenter(ShapeType.values()[position], context);
            case QuadraticFunction:
                return new InputFactory().create(QuadraticFunction.FunctionForm.values()[position], context);
            case LinearFunction:
                return new LinearFunctionPresenter().create(LineEquation.LineForm.values()[position], context);
            case Unit:
                // Fully qualified because the imported app.factory2.ViewFactory already takes the
                // simple name ViewFactory.
                return new app.factory4.ViewFactory().createPresenter(UnitCategory.values()[position], context);
            case EquationsAndInequations:
                return new ChannelLoaderFactory().create(EquationGrade.values()[position], context);
            case CircleEquation:
                return new ComponentFactory().createFactory(CircleConstruction.ConstructionType.values()[position], context);
            case CoordinateSystem:
                return new CoordinateSystemPresenter().create(ConstructionType.values()[position], context);
        }
        // Reached for any Category constant without a case above; the caller gets null.
        return null;
    }
}
