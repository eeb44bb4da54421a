/*
 * Lets the lifecycle library deliver events to AppLifecycleObserver without reflection:
 * callMethods compares the incoming event against each of the six events, calls the observer
 * method with the matching name, then returns.
 */
package sh.whisper.eventtracker;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {

  final AppLifecycleObserver observer;

  AppLifecycleObserver_LifecycleAdapter(AppLifecycleObserver observer) {
    this.observer = observer;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The observer has no ON_ANY handler, so the any-event dispatch pass does nothing.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      // When a MethodCallsLogger is passed, approveCall must accept the method name with call type
      // 2 before the call runs; with no logger, every matching event is delivered.
      if (!hasLogger || logger.approveCall("onCreate", 2)) {
        observer.onCreate(owner);
      }
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 2)) {
        observer.onStart(owner);
      }
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onResume", 2)) {
        observer.onResume(owner);
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onPause", 2)) {
        observer.onPause(owner);
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onStop", 2)) {
        observer.onStop(owner);
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onDestroy", 2)) {
        observer.onDestroy(owner);
      }
      return;
    }
  }
}
