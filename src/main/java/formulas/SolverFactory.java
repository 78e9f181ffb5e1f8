/*
 * Chooses the ItemSource builder for a category given by its position in Category.values().
 */
package formulas;

import app.formula.CalcSheetBase;

import text.format.ItemSource;

import app.settings.Category;

import app.presenter.PresentationFactory;

import app.factory.DiagramFactory;

import app.factory3.AdapterFactory;

import app.factory5.ResourceFactory;


public abstract class SolverFactory {

  /** @param index index into {@link Category#values()} */
  public static ItemSource create(int index, CalcSheetBase p) {
    Category category = Category.values()[index];
    switch (category) {
      case EquationsAndInequations: return new ResourceFactory().create(p);
      case CircleEquation: return new AdapterFactory().createAdapter(p);
      case QuadraticFunction: return new DiagramFactory().create(p);
      case LinearFunction: return new PresentationFactory().createPresentation(p);
      case GeometrySolver: return new PresentationFactory().createPresentation(p);
      default: return new PresentationFactory().createPresentation(p);
    }
  }

}
