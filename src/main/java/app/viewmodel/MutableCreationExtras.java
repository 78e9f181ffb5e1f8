/*
 * Creation extras that can be filled after construction, starting either empty or from a copy of
 * another set.
 */
package app.viewmodel;

import runtime.DefaultConstructorMarker;
import runtime.Preconditions;

public final class MutableCreationExtras extends CreationExtras {
  /**
   * Mask 1 selects Empty, so an instance made with no arguments starts with no entries.
   */
  public MutableCreationExtras() {
    this(null, 1, null);
  }

  public final void put(CreationExtras.Key key, Object obj) {
    Preconditions.checkNotNull(key, "key");
    // A repeated key replaces its earlier value.
    getData().put(key, obj);
  }

  public MutableCreationExtras(CreationExtras initialExtras) {
    super();
    Preconditions.checkNotNull(initialExtras, "initialExtras");
    // Entries are copied, so later puts do not reach the source extras.
    getData().putAll(initialExtras.getData());
  }

  // Bit 0 of the mask selects the empty extras instead of the given ones
  public MutableCreationExtras(CreationExtras creationExtras, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? CreationExtras.Empty.INSTANCE : creationExtras);
  }
}
