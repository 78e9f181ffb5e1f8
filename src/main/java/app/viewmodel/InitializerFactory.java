/*
 * Makes view models by looking up the requested class among a fixed array of initializers and
 * calling each matching function with the creation extras.
 */
package app.viewmodel;

import runtime.Preconditions;

import androidx.lifecycle.FactoryDefaults;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class InitializerFactory implements ViewModelProvider.Factory {
  private final ViewModelInitializer[] initializers;

  public InitializerFactory(ViewModelInitializer... initializers) {
    Preconditions.checkNotNull(initializers, "initializers");
    this.initializers = initializers;
  }

  @Override
  public ViewModel create(Class clazz) {
    return FactoryDefaults.create(this, clazz);
  }

  @Override
  public ViewModel create(Class clazz, CreationExtras creationExtras) {
    Preconditions.checkNotNull(clazz, "modelClass");
    Preconditions.checkNotNull(creationExtras, "extras");
    ViewModel viewModel = null;

    // The last initializer registered for the class wins
    for (ViewModelInitializer initializer : initializers) {
      if (Preconditions.areEqual(initializer.getModelClass(), clazz)) {
        // Every matching initializer is invoked, not just the last, and a result that is not a
        // ViewModel sets viewModel to null even if an earlier match produced one.
        Object obj = initializer.getInitializer().invoke(creationExtras);
        viewModel = obj instanceof ViewModel ? (ViewModel) obj : null;
      }
    }

    if (viewModel != null) {
      return viewModel;
    }

    // Reached when no initializer matches, or when the last match returned null or something other
    // than a ViewModel.
    throw new IllegalArgumentException("No initializer set for given class " + clazz.getName());
  }
}
