/*
 * Builds an SdkComponent, requiring an SdkModule to be set on the builder before build().
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerSdkComponent {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    public SdkModule sdkModule;

    public Builder sdkModule(SdkModule module) {
      // A null module is rejected at once with NullPointerException.
      this.sdkModule = Preconditions.checkNotNull(module);
      return this;
    }

    public SdkComponent build() {
      // Throws IllegalStateException if sdkModule() was never called.
      Preconditions.checkBuilderRequirement(sdkModule, SdkModule.class);
      return new SdkComponentImpl(sdkModule);
    }
  }
}
