/*
 * Maps the int ids 0 and 1 to the names "_all" and "obj" in a shared static SparseArray.
 */
package ai.brireno.medialabads2;

import android.util.SparseArray;

public abstract class ObjectTypeNames {
  public static final SparseArray<String> typeNames = new SparseArray(2);

  static {
    typeNames.put(0, "_all");
    typeNames.put(1, "obj");
  }
}
