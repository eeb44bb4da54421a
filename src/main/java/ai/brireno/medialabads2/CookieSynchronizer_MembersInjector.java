/*
 * Fills the two injected fields of a CookieSynchronizer: Analytics is resolved once during
 * injectMembers, while the WebView dependency is passed on as its Provider so the synchronizer
 * obtains a WebView only when it calls get().
 */
package ai.brireno.medialabads2;

import ai.brireno.medialabads2.analytics.Analytics;

import android.webkit.WebView;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class CookieSynchronizer_MembersInjector implements MembersInjector<CookieSynchronizer> {
  public final Provider<WebView> webViewProvider;

  public final Provider<Analytics> analyticsProvider;

  public CookieSynchronizer_MembersInjector(Provider<WebView> webViewProvider,
      Provider<Analytics> analyticsProvider) {
    this.webViewProvider = webViewProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<CookieSynchronizer> create(Provider<WebView> webViewProvider,
      Provider<Analytics> analyticsProvider) {
    return new CookieSynchronizer_MembersInjector(webViewProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(CookieSynchronizer instance) {
    // Hands over the Provider itself rather than a WebView, so no WebView is created at injection
    // time; each later get() follows the binding's scope.
    injectWebViewProvider(instance, webViewProvider);
    injectAnalytics(instance, analyticsProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.CookieSynchronizer.webViewProvider")
  public static void injectWebViewProvider(CookieSynchronizer instance,
      Provider<WebView> webViewProvider) {
    instance.webViewProvider = webViewProvider;
  }

  /**
   * Receives the resolved object, stored without a null check.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.CookieSynchronizer.analytics")
  public static void injectAnalytics(CookieSynchronizer instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
