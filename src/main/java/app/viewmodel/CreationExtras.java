/*
 * Base holder of extra creation values, kept in an insertion-ordered map that getData hands out
 * directly to subclasses and readers.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreationExtras {
  private final Map data;

  public CreationExtras() {
    data = new LinkedHashMap();
  }

  public final Map getData() {
    return data;
  }

  public static final class Empty extends CreationExtras {
    public static final Empty INSTANCE = new Empty();

    private Empty() {
    }
  }

  public interface Key {
  }
}
