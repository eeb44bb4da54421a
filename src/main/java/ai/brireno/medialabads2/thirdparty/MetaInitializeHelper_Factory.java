/*
 * Supplies MetaInitializeHelper objects, which need no dependencies, through one shared factory
 * instance.
 */
package ai.brireno.medialabads2.thirdparty;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MetaInitializeHelper_Factory implements Factory<MetaInitializeHelper> {
  // Each call builds a new helper; nothing is cached.
  @Override
  public MetaInitializeHelper get() {
    return newInstance();
  }

  // Returns the holder's shared factory instead of allocating one, so every call yields the same
  // object.
  public static MetaInitializeHelper_Factory create() {
    return MetaInitializeHelperHolder.metaInitializeHelperFactory;
  }

  public static MetaInitializeHelper newInstance() {
    return new MetaInitializeHelper();
  }
}
