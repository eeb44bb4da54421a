/*
 * Builds an InterstitialComponentImpl from the parent SdkComponentImpl passed to the constructor
 * plus an InterstitialModule, which must be supplied through interstitialModule before build is
 * called.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.Preconditions;

public final class InterstitialComponentBuilder implements InterstitialComponent.Builder {
  public final SdkComponentImpl component;

  public InterstitialModule interstitialModule;

  public InterstitialComponentBuilder(SdkComponentImpl component) {
    this.component = component;
  }

  @Override
  public final InterstitialComponent.Builder interstitialModule(InterstitialModule interstitialModule) {
    // Null is refused here so the error points at the caller that passed it.
    this.interstitialModule = Preconditions.checkNotNull(interstitialModule);
    return this;
  }

  @Override
  public final InterstitialComponent build() {
    // Throws when no module was set, because the field stays null until then.
    Preconditions.checkBuilderRequirement(interstitialModule, InterstitialModule.class);
    return new InterstitialComponentImpl(component, interstitialModule);
  }
}
