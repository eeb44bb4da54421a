/*
 * Sets the analytics field of a VideoAdsPlayer from a single AdUnitAnalytics provider, asking that
 * provider for a value again on each injectMembers call.
 */
package ai.brireno.medialabads2.video.internal;

import ai.brireno.medialabads2.analytics.AdUnitAnalytics;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class VideoAdsPlayer_MembersInjector implements MembersInjector<VideoAdsPlayer> {
  public final Provider<AdUnitAnalytics> adUnitAnalyticsProvider;

  public VideoAdsPlayer_MembersInjector(Provider<AdUnitAnalytics> adUnitAnalyticsProvider) {
    this.adUnitAnalyticsProvider = adUnitAnalyticsProvider;
  }

  public static MembersInjector<VideoAdsPlayer> create(
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider) {
    return new VideoAdsPlayer_MembersInjector(adUnitAnalyticsProvider);
  }

  @Override
  public void injectMembers(VideoAdsPlayer instance) {
    // get() runs once per injection; whether players share one analytics object depends on the
    // scope of the provider passed to create.
    injectAnalytics(instance, adUnitAnalyticsProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.video.internal.VideoAdsPlayer.analytics")
  public static void injectAnalytics(VideoAdsPlayer instance, AdUnitAnalytics analytics) {
    // Plain field assignment with no null check; a second injection overwrites the first value.
    instance.analytics = analytics;
  }
}
