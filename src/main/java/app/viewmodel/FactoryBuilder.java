/*
 * Collects pairs of a model class and a function that builds it, then turns them into an
 * InitializerFactory.
 */
package app.viewmodel;

import runtime.Preconditions;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import functions.UnaryFunction;
import mapping.ClassMapping;
import reflection.ClassReference;

public final class FactoryBuilder {
  /**
   * Keeps the order of the calls, and several entries for one class are all kept;
   * InitializerFactory uses the last one.
   */
  private final List initializers = new ArrayList();

  public final void addInitializer(ClassReference clazz, UnaryFunction initializer) {
    Preconditions.checkNotNull(clazz, "clazz");
    Preconditions.checkNotNull(initializer, "initializer");
    initializers.add(
        new ViewModelInitializer(ClassMapping.javaClassOf(clazz), initializer)
    );
  }

  public final ViewModelProvider.Factory build() {
    ViewModelInitializer[] array;
    // Copies the list into a fresh array, so initializers added after build do not reach the
    // returned factory.
    return new InitializerFactory(Arrays.copyOf(array = (ViewModelInitializer[]) ((Collection) initializers).toArray(new ViewModelInitializer[0]), array.length));
  }
}
