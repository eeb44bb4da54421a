/*
 * Supplies a @Named-qualified Android Context from BannerModule and rejects null. Because the
 * binding is qualified, it only satisfies injection points that carry the same @Named qualifier,
 * not plain Context requests. No scope is recorded and the factory stores nothing, so each get()
 * calls the module.
 */
package ai.brireno.medialabads2.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BannerModule_ProvideContext$media_lab_ads_releaseFactory implements Factory<Context> {
  public final BannerModule module;

  public BannerModule_ProvideContext$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideContext$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideContext$media_lab_ads_releaseFactory(module);
  }

  public static Context provideContext$media_lab_ads_release(BannerModule instance) {
    // A null Context from the module fails here with a NullPointerException instead of surfacing
    // later at first use.
    return Preconditions.checkNotNullFromProvides(instance.provideContext$media_lab_ads_release());
  }
}
