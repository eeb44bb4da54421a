/*
 * Builds ApsUtils objects from a log and an ad unit, each taken from its own provider.
 */
package ai.brireno.medialabads2.util;

import ai.brireno.medialabads2.data.AdUnit;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApsUtils_Factory implements Factory<ApsUtils> {
  public final Provider<BrireNoAdUnitLog> logProvider;

  public final Provider<AdUnit> unitProvider;

  public ApsUtils_Factory(Provider<BrireNoAdUnitLog> logProvider,
      Provider<AdUnit> unitProvider) {
    this.logProvider = logProvider;
    this.unitProvider = unitProvider;
  }

  // Resolves the log before the ad unit, then builds a new ApsUtils. Both providers are called
  // again on every get().
  @Override
  public ApsUtils get() {
    return newInstance(logProvider.get(), unitProvider.get());
  }

  public static ApsUtils_Factory create(Provider<BrireNoAdUnitLog> logProvider,
      Provider<AdUnit> unitProvider) {
    return new ApsUtils_Factory(logProvider, unitProvider);
  }

  // Direct path for callers that already hold both values and need no providers.
  public static ApsUtils newInstance(BrireNoAdUnitLog log, AdUnit unit) {
    return new ApsUtils(log, unit);
  }
}
