package ai.brireno.medialabauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/*
 * Class for SDK's authentication module which handles user creation
 * and related operations
 */
public class BrireNoAuth {

    /**
     * Process-wide singleton, created eagerly; the constructor is private.
     */
    private static final BrireNoAuth instance = new BrireNoAuth();

    private final ArrayList<BrireNoAuthListener> listeners = new ArrayList<>();

    /**
     * Held weakly; initialize stores the application context, so it outlives any Activity.
     */
    private WeakReference<Context> contextRef;
    private AuthRepository repository;
    private BrireNoUser user;
    private Exception sessionError;

    private String uid;
    private String sessionToken;
    private String appsFlyerId;
    private String advertisingId;

    private boolean initialized;
    private boolean uidMigrationNeeded;
    private boolean retryOnNetworkError;
    private volatile boolean sessionStarted;
    /**
     * Volatile because startSessionSync reads it without the lock while runAuthSession sets it
     * under the lock.
     */
    private volatile Future<BrireNoUser> sessionFuture;


    /**
     * Shared pool that runs startSessionTask; nothing here shuts it down.
     */
    ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Bound to the main looper so notifyUserReady and removeAuthListener reach listeners on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private BrireNoAuth() {
    }

    public static BrireNoAuth getInstance() {
        return instance;
    }

    private boolean isDisabled() {
        return false;
    }

    /**
     * Runs on the executor; blocks on network authentication and then reports its duration in
     * milliseconds.
     */
    private Callable<BrireNoUser> startSessionTask = new Callable<BrireNoUser>() {
        @Override
        public BrireNoUser call() throws Exception {
            DebugLog.verbose("BrireNoAuth", "startAuth");
            long startTime = System.nanoTime();
            DebugLog.verbose("Startup Time Tracking", "Start tracking network startup time");
            BrireNoUser md = repository.startAuth();
            // Startup duration is only reported when a stored uid exists
            if (!TextUtils.isEmpty(PrefsStore.getStoredUid())) {
                // Nanoseconds to milliseconds; 2,500,000,000 ns gives 2500.
                long netWorkTime = (System.nanoTime() - startTime) / 1000L / 1000L;
                DebugLog.verbose("Startup Time Tracking", "Tracking network startup time: " + String.valueOf(netWorkTime));
                // Locks the outer instance because listeners is changed under that monitor.
                synchronized (BrireNoAuth.this) {
                    for (BrireNoAuthListener listener : listeners) {
                        listener.onEvent("Auth startup duration", PairUtils.pairArray(new Pair<String, String>("duration", String.valueOf(netWorkTime))));
                    }
                }
            }
            return md;
        }
    };

    // Callback to repository to handle update and errors
    private AuthRepository.AuthCallback repositoryCallback = new AuthRepository.AuthCallback() {
        @Override
        public void onError(AuthException ex) {
            DebugLog.verbose("BrireNoAuth", "onAuthFailed");
        }

        @Override
        public void onUidChanged(String uid) {
            DebugLog.verbose("BrireNoAuth", "onUIDReady");
            BrireNoAuth.this.uid = uid;
        }

        @Override
        public void onEvent(String name, Pair<String, String>... pairs) {
            // Locks the outer instance because listeners is changed under that monitor.
            synchronized (BrireNoAuth.this) {
                for (BrireNoAuthListener listener : listeners) {
                    listener.onEvent(name, pairs);
                }
            }
        }

        @Override
        public void onSessionToken(String sessionToken) {
            DebugLog.verbose("BrireNoAuth", "onSessionTokenReady");
            BrireNoAuth.this.sessionToken = sessionToken;
        }
    };

    public synchronized void initialize(Context context) {

        Log.v("BrireNoAuth", "Initializing v1.8.0");

        if (isDisabled()) {
            return;
        }
        if (initialized) {
            Log.i("BrireNoAuth", "Already initialized");
            return;
        }
        // Set before the null check, so a later call after an IllegalArgumentException returns
        // early with contextRef and repository still unset.
        initialized = true;
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }

        contextRef = new WeakReference<Context>(context.getApplicationContext());

        // Both string resources must exist in the host app; a zero identifier means the resource
        // is missing.
        if (getContext().getResources()
                .getIdentifier("brireno_c1", "string", context.getPackageName()) == 0) {
            throw new MissingResourceException("Resource brireno_c1 not found.", "String",
                    "brireno_c1");
        }
        if (getContext().getResources()
                .getIdentifier("brireno_c2", "string", context.getPackageName()) == 0) {
            throw new MissingResourceException("Resource brireno_c2 not found.", "String",
                    "brireno_c2");
        }

        PrefsStore.initialize(context);
        // The result is kept so every listener added later gets the "Auth uid migration" event.
        uidMigrationNeeded = PrefsStore.migrateUid();

        initAuthRepository(context);
    }

    /**
     * Add BrireNoAuthListener instance to perform action upon auth stop
     * <p>
     * <i>Note: The listeners are executed in order of subscription.
     * Last to be added is notified of authentication completion at last.</i>
     *
     * @param listener {@link BrireNoAuthListener} instance to be notified upon auth stop
     */
    public synchronized void addAuthListener(BrireNoAuthListener listener) {
        DebugLog.verbose("BrireNoAuth", "addAuthListener");

        if (isDisabled()) {
            return;
        }

        listeners.add(listener);
        if (user != null) {
            DebugLog.verbose("BrireNoAuth", "addAuthListener - mUser already exists");
            // A late listener is called straight away, on the caller's thread, when a user already
            // exists.
            listener.onUserReady(user);
        }
        if (uidMigrationNeeded) {
            listener.onEvent("Auth uid migration");
        }
    }

    /**
     * Get the current {@link BrireNoUser} instance
     * <p>
     * <i>Note: Returns null if a user has not started yet or
     * if previous auth attempt hasn't finished yet.</i>
     *
     * @return {@link BrireNoUser} containing current user's info or null if not authenticated yet
     */
    public synchronized BrireNoUser getCurrentUser() {
        DebugLog.verbose("BrireNoAuth", "getCurrentUser");

        if (isDisabled()) {
            return null;
        }

        ensureInitialized();
        if (user == null) {
            user = repository.restoreUser();
        }

        // A cached user replaces the uid; with no user, a single retry runs only if the last
        // failure was a network error.
        if (user != null) {
            uid = user.getUid();
        } else if (retryOnNetworkError) {
            // Cleared first so repeated getCurrentUser calls start at most one retry per network
            // failure.
            retryOnNetworkError = false;
            notifyListeners("Auth Retry Session Start");
            startSession();
        }

        return user;
    }

    /**
     * Get the current recognized uid
     *
     * @return The uid string.
     */
    public String getUid() {
        ensureInitialized();
        DebugLog.verbose("BrireNoAuth", "getUid");
        // Falls back to the persisted uid until authentication or getCurrentUser sets one in
        // memory.
        return uid == null ? PrefsStore.getStoredUid() : uid;
    }

    /**
     * Refresh the session token synchronously
     *
     * @return Updated BrireNoUser containing new token
     */
    public synchronized BrireNoUser refreshToken() {
        DebugLog.verbose("BrireNoAuth", "refreshToken");
        if (isDisabled()) {
            return null;
        }

        ensureInitialized();
        // Not allowed on the main thread because it refreshes the token with a blocking network
        // call.
        ensureNotMainThread();

        String newToken = repository.getNewSessionToken();
        // The new user is built with the in-memory uid, or the stored uid when none is in memory.
        user = new BrireNoUser(getUid(), newToken, false);
        return user;
    }

    public synchronized void refreshTokenAsync() {
        DebugLog.verbose("BrireNoAuth", "refreshTokenAsync");
        if (isDisabled()) {
            return;
        }

        ensureInitialized();
        repository.reAuthAsync();
    }

    /**
     * Remove BrireNoAuthListener from current listeners list
     *
     * @param listener {@link BrireNoAuthListener} instance to be removed
     */
    public void removeAuthListener(BrireNoAuthListener listener) {
        DebugLog.verbose("BrireNoAuth", "removeAuthListener");
        // Removal is posted to the main thread, so it is ordered after any pending notifyUserReady
        // run already posted.
        mainHandler.post(() -> removeListener(listener));
    }

    /**
     * Update {@link BrireNoUser} about user's advertising id
     *
     * @param id user's advertising id
     */
    public void setAdvertisingId(String id) {
        if (isDisabled()) {
            return;
        }

        if (id == null) {
            Log.e("BrireNoAuth", "Advertising id can't be null");
            return;
        }

        ensureInitialized();

        // With no user yet, the id is kept and resent by runAuthSession once authentication
        // succeeds.
        if (getCurrentUser() == null) {
            Log.e("BrireNoAuth", "User not ready for update");
            advertisingId = id;
        } else {
            advertisingId = null;
            repository.setAdvertisingId(id);
        }
    }

    /**
     * Update {@link BrireNoUser} about user's AppsFlyer uid
     *
     * @param id user's AppsFlyer id
     */
    public void setAppsFlyerId(String id) {
        if (isDisabled()) {
            return;
        }

        if (id == null) {
            Log.e("BrireNoAuth", "AppsFyler id can't be null");
            return;
        }

        ensureInitialized();

        if (getCurrentUser() == null) {
            Log.e("BrireNoAuth", "User not ready for update");
            appsFlyerId = id;
        } else {
            appsFlyerId = null;
            repository.setAppsflyerId(id);
        }
    }

    /**
     * Alias for {@link #addAuthListener(BrireNoAuthListener)} & {@link #startSession()}
     *
     * @param l {@link BrireNoAuthListener} instance to be notified upon auth stop
     */
    public void startSession(final BrireNoAuthListener l) {
        DebugLog.verbose("BrireNoAuth", "startSession with listener");
        if (isDisabled()) {
            return;
        }

        addAuthListener(l);
        startSession();
    }

    /**
     * Starts the user creation process synchronously.
     *
     * Note: You can't call this from the main thread
     *
     * @return BrireNoUser instance
     * @throws  Exception thrown when an exception occurs during auth
     */
    public BrireNoUser startSessionSync() throws Exception {
        DebugLog.verbose("BrireNoAuth", "startSessionSync");
        if (isDisabled()) {
            return null;
        }

        // Joins a session already running instead of starting a second one, waiting at most 20
        // seconds for it.
        if (sessionStarted) {
            DebugLog.debug("BrireNoAuth", "Session already started");
            if (user != null) {
                return user;
            }
            DebugLog.error("BrireNoAuth", "Session has been started already");
            if (sessionFuture != null) {
                try {
                    user = sessionFuture.get(20, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    // A timeout becomes IllegalStateException; the pending session keeps running.
                    throw new IllegalStateException("Synchronous session start failed");
                }
            }
            if (user != null) {
                return user;
            }
            if (sessionError != null) {
                throw sessionError;
            }
        }

        ensureInitialized();

        ensureNotMainThread();

        try {
            runAuthSession();
        } catch (Exception e) {
            e.printStackTrace();
            sessionStarted = false;
            if (e instanceof AuthException) {
                // Only a NETWORK_ERROR arms the retry in getCurrentUser; any other AuthException
                // disarms it.
                retryOnNetworkError = ((AuthException) e).getReason() ==  AuthException.Reason.NETWORK_ERROR;
            }
            throw e;
        }
        DebugLog.verbose("BrireNoAuth", "startSessionSync - done");
        return user;
    }


    /**
     * Convenience method to initiate the user creation process
     */
    public synchronized void startSession() {
        if (isDisabled()) {
            return;
        }

        ensureInitialized();

        DebugLog.verbose("BrireNoAuth", "async startSession");
        // A repeat call only notifies listeners again when a user exists; it never restarts the
        // session.
        if (sessionStarted) {
            Log.e("BrireNoAuth", "Session already started");
            if (user != null) {
                notifyUserReady();
            }
            return;
        }

        if (listeners.size() == 0) {
            Log.e("BrireNoAuth", "There's no BrireNoAuthListener, use addAuthListener");
        }

        // If user is saved already, use it
        BrireNoUser user = repository.restoreUser();
        if (user != null) {
            DebugLog.verbose("BrireNoAuth", "Returning existing user");
            this.user = user;
            notifyUserReady();
        } else {
            // A plain thread is used because runAuthSession blocks on the future until
            // authentication ends.
            new Thread() {
                @Override
                public void run() {
                    try {
                        DebugLog.verbose("BrireNoAuth", "startSession in new thread");
                        runAuthSession();
                    } catch (Exception e) {
                        e.printStackTrace();
                        sessionStarted = false;
                        if (e instanceof AuthException) {
                            retryOnNetworkError = ((AuthException) e).getReason() ==  AuthException.Reason.NETWORK_ERROR;
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Update session token locally. It will also be updated in {@link AuthRepository}'s internal storage.
     * <p>
     * <i>Note: This method shouldn't be called explicitly.</i>
     *
     * @param token token which is to be updated toward server
     */
    synchronized void setSessionToken(String token) {
        DebugLog.verbose("BrireNoAuth", "New session token from response");

        // Remember this is a new token
        sessionToken = token;
        // Rebuilds the user with the current uid so listeners get the new token.
        user = new BrireNoUser(uid, sessionToken, false);

        repository.setSessionToken(token);

        // notify listeners about the newer token
        notifyUserReady();
    }

    /**
     * Notify all registered {@link BrireNoAuthListener} instances with event information
     * <p>
     * <i>Note: This method might be useful in case of any customized event notification from one SDK to another.
     * <pre>
     *     BrireNoAuth.getInstance().notifyListeners("something-happened");
     * </pre>
     * </i>
     * @param event event information
     * @param eventInfo event information
     */
    void notifyListeners(String event, Pair<String, String>... eventInfo) {
        synchronized (this) {
            for (BrireNoAuthListener l : listeners) {
                // The event pairs are passed through PairUtils.pairArray before each listener
                // receives them.
                l.onEvent(event, PairUtils.pairArray(eventInfo));
            }
        }
    }

    //
    // Private methods
    //

    private void initAuthRepository(Context context) {
        // Get application version (Primary auth param)
        String version = "null";
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    version = info.versionName;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                DebugLog.error("BrireNoAuth", ex.toString());
            }
        }

        repository = new AuthRepository(context.getPackageName(), version, repositoryCallback, context);
    }

    private void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Call initialize() first");
        }
    }

    private void ensureNotMainThread() {
        if (RequestUtils.isMainThread()) {
            throw new IllegalThreadStateException("This can't be called from the main thread");
        }
    }

    private void notifyUserReady() {

        DebugLog.verbose("BrireNoAuth", "notifyUserReady");

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (BrireNoAuth.this) {
                    for (BrireNoAuthListener l : listeners) {
                        l.onUserReady(user);
                    }
                    // Listeners are one-shot: they are cleared after onUserReady, so each must be
                    // added again to hear later updates.
                    listeners.clear();
                }
            }
        });
    }

    private void runOnMainThread(Runnable r) {
        Context ctx = getContext();
        // Runs inline on the main thread; otherwise it is posted only while the context is still
        // alive, else dropped.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            r.run();
        } else if (ctx != null) {
            mainHandler.post(r);
        }
    }

    private Context getContext() {
        return contextRef.get();
    }

    private void removeListener(BrireNoAuthListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    private void runAuthSession() throws Exception {
        // The check and set of sessionStarted happen under the lock so only one task is submitted.
        synchronized (this) {
            if (sessionStarted) {
                DebugLog.debug("BrireNoAuth", "Session already started");
                return;
            }

            sessionStarted = true;
            sessionFuture = executor.submit(startSessionTask);
        }

        try {
            // Waits outside the lock so other synchronized methods, including listener callbacks,
            // are not blocked meanwhile.
            BrireNoUser md = sessionFuture.get();
            synchronized (BrireNoAuth.this) {
                user = md;
                DebugLog.verbose("BrireNoAuth", "onAuthCompleted - isNewUser: " + user.isNewUser());
                // Remove any reference to error
                sessionError = null;

                DebugLog.info("BrireNoAuth", "Found user: uid: " + uid);

                notifyUserReady();

                if (appsFlyerId != null) {
                    // Resends ids set before a user existed; a user now exists, so each goes to
                    // the repository.
                    setAppsFlyerId(appsFlyerId);
                }
                if (advertisingId != null) {
                    setAdvertisingId(advertisingId);
                }
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            synchronized (BrireNoAuth.this) {
                // Saves the task's cause for startSessionSync callers joining a failed session;
                // this cast assumes the cause is an Exception.
                sessionError = (Exception) e.getCause();

                if (e.getCause() instanceof AuthException) {
                    // Listeners are told only of AuthException failures and are not cleared, so
                    // they stay registered for a retry.
                    for (BrireNoAuthListener l : listeners) {
                        l.onError((AuthException) sessionError);
                    }
                }
                throw sessionError;
            }
        }
    }
}
