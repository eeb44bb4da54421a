package ai.brireno.medialabads2.banners;

import ai.brireno.medialabads2.analytics.Analytics;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
        "KotlinInternal",
        "KotlinInternalInJava",
        "cast"
})
public final class BrireNoAdViewLoader_MembersInjector implements MembersInjector<BrireNoAdViewLoader> {
  // The loader receives the Provider itself rather than a BrireNoAdView, so it can obtain views
  // later, possibly more than once, instead of getting one fixed at injection time.
  public final Provider<BrireNoAdView> brireNoAdViewProvider;

  public final Provider<Analytics> analyticsProvider;

  public BrireNoAdViewLoader_MembersInjector(Provider<BrireNoAdView> brireNoAdViewProvider,
      Provider<Analytics> analyticsProvider) {
    this.brireNoAdViewProvider = brireNoAdViewProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<BrireNoAdViewLoader> create(
      Provider<BrireNoAdView> brireNoAdViewProvider, Provider<Analytics> analyticsProvider) {
    return new BrireNoAdViewLoader_MembersInjector(brireNoAdViewProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(BrireNoAdViewLoader instance) {
    injectBrireNoAdViewProvider(instance, brireNoAdViewProvider);
    // Analytics is resolved once here and stored as a plain object, unlike the view provider on
    // the line above, which is passed through unresolved.
    injectAnalytics(instance, analyticsProvider.get());
  }

  // The signature string ties this method to the named field; renaming or moving that field on
  // BrireNoAdViewLoader must be reflected here.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdViewLoader.brireNoAdViewProvider")
  public static void injectBrireNoAdViewProvider(BrireNoAdViewLoader instance,
      Provider<BrireNoAdView> brireNoAdViewProvider) {
    instance.brireNoAdViewProvider = brireNoAdViewProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdViewLoader.analytics")
  public static void injectAnalytics(BrireNoAdViewLoader instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
