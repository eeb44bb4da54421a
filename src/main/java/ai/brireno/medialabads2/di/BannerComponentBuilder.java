/*
 * Collects the required BannerModule and builds a BannerComponentImpl tied to the parent
 * SdkComponentImpl given at construction, so bannerModule must be called before build.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.Preconditions;

public final class BannerComponentBuilder implements BannerComponent.Builder {
  public final SdkComponentImpl component;

  public BannerModule bannerModule;

  public BannerComponentBuilder(SdkComponentImpl component) {
    this.component = component;
  }

  @Override
  public final BannerComponent.Builder bannerModule(BannerModule bannerModule) {
    // A null module is rejected at once instead of failing later in build.
    this.bannerModule = Preconditions.checkNotNull(bannerModule);
    return this;
  }

  @Override
  public final BannerComponent build() {
    // Throws if bannerModule was never called, since the field is then still null.
    Preconditions.checkBuilderRequirement(bannerModule, BannerModule.class);
    return new BannerComponentImpl(component, bannerModule);
  }
}
