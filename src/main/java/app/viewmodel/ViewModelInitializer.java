/*
 * Immutable pairing of a model class with the function that InitializerFactory calls, passing the
 * creation extras, when that class is requested.
 */
package app.viewmodel;

import runtime.Preconditions;

import functions.UnaryFunction;

public final class ViewModelInitializer {
  private final Class modelClass;
  private final UnaryFunction initializer;

  public ViewModelInitializer(Class clazz, UnaryFunction initializer) {
    Preconditions.checkNotNull(clazz, "clazz");
    Preconditions.checkNotNull(initializer, "initializer");
    modelClass = clazz;
    this.initializer = initializer;
  }

  public final Class getModelClass() {
    return modelClass;
  }

  public final UnaryFunction getInitializer() {
    return initializer;
  }
}
