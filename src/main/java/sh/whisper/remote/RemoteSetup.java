package sh.whisper.remote;

import android.os.Bundle;

import java.util.concurrent.Semaphore;

import sh.whisper.Whisper;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.util.Logger2;

/**
 * Blocks a caller until the "uid_created" event arrives. Each wait uses a fresh instance, so every
 * waiter has its own semaphore and subscription.
 */
class RemoteSetup implements Subscriber {

    private final static String TAG = "UidReceiver";
    private static final int INITIAL_PERMITS = 0;
    /**
     * Starts with zero permits, so acquire blocks until the event releases one.
     */
    private final Semaphore uidSignal = new Semaphore(INITIAL_PERMITS, true);

    public RemoteSetup() {}

    /**
     * Blocks on the Semaphore until the UID has been created.
     */
    private void awaitUid() throws InterruptedException {
        Logger2.debug(TAG, "Waiting for UID to be created.");
        // Subscribes before blocking, so the release has a listener to reach.
        EventBus.subscribe("uid_created", this);
        // The UID may have been created before the subscription took effect.
        if (Whisper.isNonEmpty(Whisper.getCurrentUid())) {
            EventBus.unsubscribe("uid_created", this);
            return;
        }
        uidSignal.acquire();
    }

    /**
     * Does nothing if an UID already exists.
     *
     * Otherwise blocks the executing thread until an UID is created.
     */
    static void waitForUid() throws InterruptedException {
        // Returns at once if a UID already exists.
        if (!Whisper.isNonEmpty(Whisper.getCurrentUid())) {
            RemoteSetup re = new RemoteSetup();
            re.awaitUid();
        }
    }

    @Override
    public void event(String name, String subname, Bundle data) {
        if (name.equals("uid_created")) {
            // Unsubscribes on the first event, so each waiter is released only once.
            EventBus.unsubscribe("uid_created", this);
            Logger2.debug(TAG, "UID was created. Continuing with WRemote request.");
            uidSignal.release();
        }
    }

}
