/*
 * Supplies GlobalEventContainer objects, which take no dependencies, through one shared factory
 * instance.
 */
package ai.brireno.medialabads2.util;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Singleton is only recorded as metadata; get() itself creates a new container on each call.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GlobalEventContainer_Factory implements Factory<GlobalEventContainer> {
  @Override
  public GlobalEventContainer get() {
    return newInstance();
  }

  // Hands back the holder's shared factory rather than a new one.
  public static GlobalEventContainer_Factory create() {
    return GlobalEventContainerHolder.globalEventContainerFactory;
  }

  public static GlobalEventContainer newInstance() {
    return new GlobalEventContainer();
  }
}
