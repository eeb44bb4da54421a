/*
 * Fills the logger and handler fields of an existing AdsVisibilityTracker. create or the
 * constructor stores two Providers, and injectMembers pulls one value from each and passes it to
 * the matching static inject method, which assigns the field. The static methods are public, so a
 * caller can also set a single field directly.
 */
package ai.brireno.medialabads2.ana;

import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import android.os.Handler;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AdsVisibilityTracker_MembersInjector implements MembersInjector<AdsVisibilityTracker> {
  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<Handler> handlerProvider;

  public AdsVisibilityTracker_MembersInjector(Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Handler> handlerProvider) {
    this.loggerProvider = loggerProvider;
    this.handlerProvider = handlerProvider;
  }

  public static MembersInjector<AdsVisibilityTracker> create(
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<Handler> handlerProvider) {
    return new AdsVisibilityTracker_MembersInjector(loggerProvider, handlerProvider);
  }

  @Override
  public void injectMembers(AdsVisibilityTracker instance) {
    injectLogger(instance, loggerProvider.get());
    // The logger is assigned before the handler, and both come from get at injection time. If the
    // first get throws, the handler stays unset.
    injectHandler(instance, handlerProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AdsVisibilityTracker.logger")
  public static void injectLogger(AdsVisibilityTracker instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AdsVisibilityTracker.handler")
  @Named("main_handler")
  public static void injectHandler(AdsVisibilityTracker instance, Handler handler) {
    instance.handler = handler;
  }
}
