/*
 * Dagger factory for SelmeMexHelper, which has no dependencies. create() hands back one shared
 * factory, and each get() call builds a new helper through newInstance().
 */
package ai.brireno.medialabads2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava",
        "cast"
})
public final class SelmeMexHelper_Factory implements Factory<SelmeMexHelper> {
  @Override
  public SelmeMexHelper get() {
    return newInstance();
  }

  public static SelmeMexHelper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SelmeMexHelper newInstance() {
    return new SelmeMexHelper();
  }

  // The holder class is initialized on first access under JVM class-init rules, so INSTANCE is
  // built lazily and exactly once.
  public static final class InstanceHolder {
    public static final SelmeMexHelper_Factory INSTANCE = new SelmeMexHelper_Factory();
  }
}
