/*
 * Singleton lifecycle observer that forwards app-wide resume and pause to EventTracker and
 * UserStore, but only after register() has added it to the process lifecycle; its create, start,
 * stop and destroy callbacks do nothing.
 */
package sh.whisper.eventtracker;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

class AppLifecycleObserver implements LifecycleObserver {
  private static final AppLifecycleObserver instance = new AppLifecycleObserver();

  private AppLifecycleObserver() {
  }

  static AppLifecycleObserver getInstance() {
    return instance;
  }

  /**
   * EventTracker.init calls this inside its one-time initialization branch.
   */
  void register() {
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onCreate(@NonNull LifecycleOwner owner) {

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart(@NonNull LifecycleOwner owner) {

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void onResume(@NonNull LifecycleOwner owner) {
    // For EventTracker, resume marks the app as in the foreground and restarts its 20-second
    // periodic flush.
    EventTracker.getInstance().onAppResumed();
    UserStore.getInstance().onAppResumed();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public void onPause(@NonNull LifecycleOwner owner) {
    // For EventTracker, pause first clears the foreground flag and then flushes, so that flush
    // does not schedule another timer run.
    EventTracker.getInstance().onAppPaused();
    UserStore.getInstance().onAppPaused();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop(@NonNull LifecycleOwner owner) {

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy(@NonNull LifecycleOwner owner) {

  }

}
