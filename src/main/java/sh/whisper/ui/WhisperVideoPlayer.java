/*
 * Runs one shared ExoPlayer that draws into a single TextureView with a PlayerControlsView layered
 * on top, and moves both between host containers as different items in a list play. Callers go
 * through play, which builds the player lazily, reattaches the views, prepares a progressive or
 * HLS source when the current url changes, binds the video surface and applies autoplay and
 * volume. The player listener drives the rest: on READY it reveals the texture and overlay and
 * starts or updates view-time tracking, and on ENDED it moves on to the next url through
 * startPlayback or seeks a single item back to zero. The tracking fields add up watched time and
 * crossings of the 3 s mark, and reportViewEnded sends them as an analytics event on pause or
 * release. releasePlayer tears everything down and clears the singleton, so the next getInstance
 * starts from an empty object.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

import sh.whisper.Whisper;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * Acts as the TextureView's SurfaceTextureListener, so the view's surface lifecycle feeds straight
 * into the player's video surface.
 */
public class WhisperVideoPlayer implements TextureView.SurfaceTextureListener {
    /**
     * Set lazily by getInstance and nulled by releasePlayer; every static helper checks it for
     * null before acting.
     */
    private static WhisperVideoPlayer instance;
    private static final String TAG = "WVideoPlayer";

    private boolean audioEnabled;
    /**
     * Height-to-width ratio used by computeLayoutParams; a width of 800 gives a video height of
     * 1150.
     */
    private float aspectRatio = 1.4375f;
    private PlayerControlsView controls;
    private boolean lockedOrientation;
    /**
     * Last width and height passed to computeLayoutParams, reused by the ENDED handler when it
     * restarts playback on the next item.
     */
    private int videoWidth;
    private int viewHeight;
    private SimpleExoPlayer player;
    private String currentUrl;
    /**
     * Index into urls, ids, overlayFlags and containers, which are kept parallel.
     */
    private int currentIndex;
    private boolean autoPlay;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private ArrayList<ViewGroup> containers;
    public String currentKey;
    private ArrayList<String> urls;
    private ArrayList<String> ids;
    private ArrayList<Boolean> overlayFlags;
    private DataSource.Factory dataSourceFactory;
    private TrackSelector trackSelector;
    private MediaSource mediaSource;
    /**
     * Installed as the process-wide default CookieHandler by initPlayer, so
     * HttpURLConnection-based requests share its cookies.
     */
    private static final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    /**
     * Seek target in ms saved by seekTo2 when no player exists; -1 means none, and resumePlayback
     * consumes it.
     */
    private int pendingSeek = -1;
    private String videoType;
    /**
     * Player position in ms where the current viewing stretch began, or -1 when no stretch is
     * open; reportViewEnded only fires when it is above 0.
     */
    private long viewStartMs = -1;
    /**
     * Times a stretch went from before 3000 ms to 3000 ms or later.
     */
    private int thresholdCount = 0;
    private int totalViewed = 0;
    /**
     * True until beginTracking opens a tracking session; reportViewEnded sets it back.
     */
    private boolean trackingIdle = true;
    private String videoId;


    /**
     * Returns the shared player, creating an empty one on first use or after releasePlayer has
     * cleared it.
     */
    public static WhisperVideoPlayer getInstance() {
        if (instance != null) return instance;
        instance = new WhisperVideoPlayer();
        return instance;
    }

    /**
     * When w * aspectRatio exceeds h, the view takes the full computed height and hangs evenly
     * over the top and bottom; otherwise it fills the container. Example: w 1000, h 1200 gives
     * 1437, mod 237 and margins of -118 each, since integer division drops the odd pixel.
     */
    private FrameLayout.LayoutParams computeLayoutParams(int w, int h) {
        int newHeight = (int)(w * aspectRatio);
        FrameLayout.LayoutParams flp;
        if (newHeight > h) {
            // bigger than view height, letterboxing
            flp = new FrameLayout.LayoutParams(w, newHeight);
            int mod = newHeight - h;
            flp.setMargins(0, -mod/2, 0, -mod/2);
        } else {
            flp = new FrameLayout.LayoutParams(w, h);
        }
        flp.gravity = Gravity.CENTER;
        videoWidth = w;
        viewHeight = h;
        return flp;
    }

    /**
     * Views are built with the app context, while the passed context feeds the bandwidth meter,
     * track selector and player. The player is only built inside the textureView-null branch, so
     * it is created once per instance.
     */
    private void initPlayer(Context c) {
        if (controls == null) {
            controls = new PlayerControlsView(Whisper.getAppContext());
        }
        if (textureView == null) {
            textureView = new TextureView(Whisper.getAppContext());
            textureView.setOpaque(false);
            textureView.setSurfaceTextureListener(this);
            textureView.setVisibility(View.VISIBLE);
            // Reinstalled only when something else has replaced the default handler.
            if (CookieHandler.getDefault() != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }
            // An existing player already has its listener and data source factory, so nothing
            // below needs to run again.
            if (player != null) return;
            DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter.Builder(c).build();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(c, videoTrackSelectionFactory);
            String userAgent = Util.getUserAgent(Whisper.getAppContext(), "WhisperVideo");
            // Every source built by prepareSource reads through this factory; HTTP requests carry
            // the WhisperVideo user agent.
            dataSourceFactory = new DefaultDataSourceFactory(Whisper.getAppContext(),
                    bandwidthMeterA, new DefaultHttpDataSourceFactory(userAgent, bandwidthMeterA));
            DefaultRenderersFactory rF = new DefaultRenderersFactory(Whisper.getAppContext());
            player = new SimpleExoPlayer.Builder(c, rF).build();
            // The listener captures the context c from this call and reuses it when ENDED moves on
            // to the next item.
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_READY:
                            textureView.setVisibility(View.VISIBLE);
                            // Requires overlayFlags to be set, which play does before preparing
                            // any source.
                            if (overlayFlags.get(currentIndex)) {
                                controls.setOverlayVisibility(View.VISIBLE);
                            } else {
                                controls.setOverlayVisibility(View.GONE);
                            }
                            // The first READY while playing opens a session. A later READY while
                            // playing, after a resume or a loop seek, starts a new stretch at the
                            // current position. READY while paused closes the stretch and reports
                            // it.
                            if (playWhenReady && trackingIdle) {
                                beginTracking();
                            } else if ( playWhenReady ) {
                                viewStartMs = player.getCurrentPosition();
                            } else {
                                updateTracking();
                                reportViewEnded();
                            }
                            break;
                        case Player.STATE_BUFFERING:
                            break;
                        case Player.STATE_ENDED:
                            // A duration that is not positive can't bound a stretch, so tracking
                            // is reset rather than updated.
                            if (getDuration() > 0) {
                                updateTracking();
                            } else {
                                trackingIdle = true;
                                viewStartMs = -1;
                                totalViewed = 0;
                                thresholdCount = 0;
                            }
                            // Advances cyclically: with 3 urls and currentIndex 2, newIndex is (2
                            // + 1) % 3 = 0. It passes the stored lists, so startPlayback sees the
                            // same urls list and switches index.
                            if (urls.size() > 1 && playWhenReady) {
                                int newIndex = (currentIndex + 1) % urls.size();
                                startPlayback(urls, containers, ids, videoType, newIndex, autoPlay, videoWidth, viewHeight, c, overlayFlags, lockedOrientation);
                            } else {
                                // A single item loops by seeking to 0, and the following READY
                                // restarts the stretch at 0.
                                if (playWhenReady) player.seekTo(0);
                            }
                            break;
                        case Player.STATE_IDLE:
                        default:
                            break;

                    }
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    Player.EventListener.super.onPlaybackStateChanged(state);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onIsLoadingChanged(isLoading);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Logger2.b(TAG, "onPlayerError");
                    // Release is posted to the main looper, so the teardown runs after this
                    // callback returns and on the UI thread.
                    FirebaseCrashlytics.getInstance().recordException(error);
                    new Handler(Looper.getMainLooper()).post(() -> WhisperVideoPlayer.releasePlayer());
                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                    Player.EventListener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                }

            });
        }
    }

    /**
     * Internal path used by the ENDED handler. Its state only changes when the same url list comes
     * in with a different index, and it leaves this.overlayFlags as it was, reading the new
     * index's flag from it.
     */
    private void startPlayback(ArrayList<String> url, ArrayList<ViewGroup> container, ArrayList<String> ids, String vType, int index, boolean autoPlay, int w, int h, Context c, ArrayList<Boolean> overlayFlags, boolean lockedOrientation) {
        if ( url == null || url.isEmpty() ) return;
        if ( container == null || container.isEmpty() ) return;

        initPlayer(c);
        attachViews(container.get(index), w, h, autoPlay, overlayFlags.get(index), lockedOrientation);
        if ( player != null ) {
            player.setPlayWhenReady(true);
            if ( (url.equals(urls) && (currentIndex != index))) {
                currentUrl = url.get(index);
                videoId = ids.get(index);
                currentIndex = index;
                urls = url;
                this.ids = ids;
                containers = container;
                // Hidden until the listener sees READY for the new source, which makes it visible
                // again.
                textureView.setVisibility(View.INVISIBLE);
                if (this.overlayFlags.get(currentIndex)) {
                    controls.setOverlayVisibility(View.VISIBLE);
                } else {
                    controls.setOverlayVisibility(View.GONE);
                }
                prepareSource(currentUrl);
            }
        }
        // If the view has a live SurfaceTexture it is used directly; otherwise a SurfaceTexture
        // kept from before is handed back to the view. The Surface is only created when none
        // exists.
        if (textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            player.setVideoSurface(surface);
        } else if ( surfaceTexture != null ) {
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            textureView.setSurfaceTexture(surfaceTexture);
            player.setVideoSurface(surface);
        }
        // Only index 0 reapplies autoplay and volume and resumes; later indices keep the settings
        // already in force.
        if ( index != 0 ) {
            return;
        }
        setAutoPlay(autoPlay);
    }

    /**
     * True from the first getInstance until releasePlayer.
     */
    public static boolean isActive() {
        return instance != null;
    }

    /**
     * Tracking is flushed first, because updateTracking and reportViewEnded read the player
     * position. Clearing the lists also empties the ArrayLists callers passed to play, since play
     * stores them by reference.
     */
    public static void releasePlayer() {
        Logger2.d(TAG, "releasePlayer");
        WUtil.logCrashlyticsMessage(TAG, "onRelease");
        if ( instance != null ) {
            if (instance.viewStartMs >= 0) {
                instance.updateTracking();
            }
            instance.reportViewEnded();
            if ( instance.containers != null ) {
                instance.containers.clear();
            }
            if ( instance.ids != null ) {
                instance.ids.clear();
            }
            if ( instance.overlayFlags != null ) {
                instance.overlayFlags.clear();
            }
            if ( instance.urls != null ) {
                instance.urls.clear();
            }
            if ( instance.controls != null ) {
                ViewGroup parent = (ViewGroup) instance.controls.getParent();
                if (parent != null) {
                    parent.removeView(instance.controls);
                }
                instance.controls = null;
            }
            if ( instance.textureView != null ) {
                // The listener is detached first, so removing the view doesn't call
                // onSurfaceTextureDestroyed, which touches the player.
                instance.textureView.setSurfaceTextureListener(null);
                ViewGroup parent = (ViewGroup) instance.textureView.getParent();
                if (parent != null) {
                    parent.removeView(instance.textureView);
                }
                instance.textureView = null;
            }
            if ( instance.surfaceTexture != null ) {
                // Released here because onSurfaceTextureDestroyed returns false while a
                // SurfaceTexture is held, which leaves its release to this class.
                instance.surfaceTexture.release();
                instance.surfaceTexture = null;
            }
            if ( instance.player != null ) {
                instance.player.release();
                instance.player = null;
            }
            if ( instance.surface != null ) {
                instance.surface.release();
                instance.surface = null;
            }
            instance.mediaSource = null;
            instance.trackSelector = null;
            instance.dataSourceFactory = null;
            instance = null;
        }
        WUtil.logCrashlyticsMessage(TAG, "onRelease done");
    }

    /**
     * Applies any deferred seek before setting playWhenReady, so playback resumes at the saved
     * position.
     */
    public static void resumePlayback() {
        if ( instance != null && instance.player != null ) {
            if (instance.pendingSeek >= 0) {
                instance.seekTo2(instance.pendingSeek);
                instance.pendingSeek = -1;
            }
            instance.player.setPlayWhenReady(true /*play when ready*/);
        }
    }

    /**
     * The autoplay flag also decides sound: true plays at volume 1 and false plays muted. Playback
     * resumes in both cases.
     */
    private void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        setAudioEnabled(autoPlay);
        resumePlayback();
    }

    /**
     * With no player, the seek waits in pendingSeek until resumePlayback.
     */
    private void seekTo2(int ms) {
        if ( player != null ) {
            player.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    /**
     * Stored even without a player, so prepareSource can apply it to each new source.
     */
    private void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        if ( player != null ) {
            player.setVolume(audioEnabled ? 1f : 0f);
        }
    }

    private void prepareSource(String url) {
        // The extension is taken from the last dot, so a url with no dot throws, and a query
        // string after the extension sends it to the fallback branch. An unrecognised extension
        // gets a new progressive source.
        String ext = url.substring(url.lastIndexOf("."));
        if (ext.equals(".mp4")) {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(url));
        } else if (ext.equals(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(url));
        }
        // setMediaSource replaces the previous item, and prepare starts loading it; READY then
        // arrives through the listener.
        player.setMediaSource(mediaSource);
        player.prepare();
        setAudioEnabled(audioEnabled);
    }

    /**
     * Clearing playWhenReady makes the listener's READY branch close and report the current
     * stretch.
     */
    public static void pausePlayback() {
        if ( instance != null ) {
            if ( instance.player != null ) {
                instance.player.setPlayWhenReady(false /*play when ready*/);
            }
        }
    }

    /**
     * Sends times in seconds; for example, a totalViewed of 4500 becomes "4.5". totalViewed is
     * left as it is here and zeroed by the next beginTracking.
     */
    private void reportViewEnded() {
        if (viewStartMs > 0) {
            WhisperAnalytics.trackEvent2("Video Whisper Ended Viewing",
                    new Pair<>("type", videoType),
                    new Pair<>("total_length_viewed", String.valueOf(totalViewed / 1000f)),
                    new Pair<>("times_passed_threshold", String.valueOf(thresholdCount)),
                    new Pair<>("current_time_in_video", String.valueOf(getCurrentPositionMs() / 1000f)),
                    new Pair<>("wid", videoId));
            thresholdCount = 0;
            viewStartMs = -1;
            trackingIdle = true;
        }
    }

    /**
     * Opens a session at the current position with zeroed counters; later READY events only move
     * viewStartMs.
     */
    private void beginTracking() {
        viewStartMs = player.getCurrentPosition();
        thresholdCount = 0;
        totalViewed = 0;
        trackingIdle = false;
    }

    /**
     * Adds the stretch since viewStartMs and moves the start to the current position. Example:
     * start 1000, now 5000 counts a threshold and adds 4000. With start 8000, duration 10000 and
     * now 2000, the position wrapped, so only 2000 ms to the end are added and no threshold is
     * counted.
     */
    private void updateTracking() {
        if (viewStartMs < 3000 && getCurrentPositionMs() >= 3000) {
            thresholdCount++;
        }
        if (getCurrentPositionMs() < viewStartMs) {
            // looping
            totalViewed += getDuration() - viewStartMs;
        } else {
            totalViewed += getCurrentPositionMs() - viewStartMs;
        }
        viewStartMs = getCurrentPositionMs();
    }

    /**
     * Public, but the static helpers only act on the object held in instance.
     */
    public WhisperVideoPlayer() {
    }

    /**
     * Acts only when the texture is not already in the target container; both views get the same
     * layout params, and controls are added after the texture so they sit on top. Controls are
     * reconfigured only on a move.
     */
    private void attachViews(ViewGroup parent, int w, int h, boolean autoPlay, boolean showControls, boolean lockedOrientation) {
        this.lockedOrientation = lockedOrientation;
        if ( textureView != null ) {
            if ( textureView.getParent() == null || !textureView.getParent().equals(parent) ) {
                if ( textureView.getParent() == null ) {
                    FrameLayout.LayoutParams flp = computeLayoutParams(w, h);
                    textureView.setLayoutParams(flp);
                    parent.addView(textureView);
                    controls.setLayoutParams(flp);
                    controls.configure(autoPlay, showControls, lockedOrientation);
                    parent.addView(controls);
                } else {
                    ((ViewGroup) textureView.getParent()).removeView(textureView);
                    ((ViewGroup) controls.getParent()).removeView(controls);
                    FrameLayout.LayoutParams flp = computeLayoutParams(w, h);
                    textureView.setLayoutParams(flp);
                    parent.addView(textureView);
                    controls.setLayoutParams(flp);
                    controls.configure(autoPlay, showControls, lockedOrientation);
                    parent.addView(controls);
                }
            }
        }
    }

    /**
     * Runs on surface size changes and skips parents that are not laid out yet, when their size is
     * 0. Params are only replaced when the parent and view sizes differ.
     */
    private void resizeToParent() {
        if (textureView == null) return;
        ViewGroup p = (ViewGroup) textureView.getParent();
        if (p == null) return;
        int newWidth = p.getWidth();
        int newHeight = p.getHeight();
        if (newWidth <= 0 || newHeight <= 0) return;
        if (newWidth != textureView.getWidth() || newHeight != textureView.getHeight()) {
            FrameLayout.LayoutParams flp = computeLayoutParams(p.getWidth(), p.getHeight());
            textureView.setLayoutParams(flp);
            controls.setLayoutParams(flp);
        }
    }

    /**
     * Truncates the player's long position to int and returns 0 when no player exists.
     */
    private int getCurrentPositionMs() {
        if ( player != null ) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Reflects the play request rather than actual rendering, so it is true while buffering.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    public int getDuration() {
        return player != null ? (int) player.getDuration() : -1;
    }

    public void pause() {
        if ( player != null ) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Main entry. Once a key is held, calls without a key are ignored until clearKey; a different
     * key forces the views to reattach.
     */
    public void play(ArrayList<String> url, ArrayList<ViewGroup> parent, ArrayList<String> ids, int index, boolean autoPlay, int w, int h, String key, Context c, ArrayList<Boolean> overlayFlags, boolean lockedOrientation) {
        if ( currentKey != null && key == null ) return;
        if ( url == null || url.isEmpty() ) return;
        if ( parent == null || parent.isEmpty() ) return;
        boolean newKey = false;
        if ( key != null ) {
            if (!key.equals(currentKey)) {
                newKey = true;
            }
            currentKey = key;
        }
        initPlayer(c);
        // On the first call urls is null, so !url.equals(urls) short-circuits before currentUrl,
        // which is still null, is read. Otherwise views move when the list or key changed, or when
        // the current url's texture is outside its target container.
        if ( !url.equals(urls) || newKey || (currentUrl.equals(url.get(index)) && (textureView.getParent() == null || !textureView.getParent().equals(parent.get(index)))) ) {
            attachViews(parent.get(index), w, h, autoPlay, overlayFlags.get(index), lockedOrientation);
        }

        if ( player != null ) {
            player.setPlayWhenReady(true);
            // ArrayList equals compares elements, so equal lists from a new caller count as
            // unchanged. A new container list with the same current url keeps playing without
            // re-preparing the source.
            if (!url.equals(urls) || !parent.equals(containers)) {
                boolean newVideo = false;
                if (url.get(index) == null || !url.get(index).equals(currentUrl)) {
                    newVideo = true;
                }
                currentUrl = url.get(index);
                videoId = ids.get(index);
                currentIndex = index;
                urls = url;
                this.ids = ids;
                this.overlayFlags = overlayFlags;
                containers = parent;
                if (newVideo) {
                    textureView.setVisibility(View.INVISIBLE);
                    if (this.overlayFlags.get(currentIndex)) {
                        controls.setOverlayVisibility(View.VISIBLE);
                    } else {
                        controls.setOverlayVisibility(View.GONE);
                    }
                    prepareSource(currentUrl);
                }
            }
        }
        if (textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            player.setVideoSurface(surface);
        } else if ( surfaceTexture != null ) {
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            textureView.setSurfaceTexture(surfaceTexture);
            player.setVideoSurface(surface);
        }
        // Unlike startPlayback, every play call reapplies autoplay, volume and resume.
        setAutoPlay(autoPlay);
    }

    /**
     * Only a caller holding the current key can release it; other keys are ignored.
     */
    public void clearKey(String key) {
        if ( currentKey != null && currentKey.equals(key) ) {
            currentKey = null;
        }
    }

    /**
     * Uses the parent's measured size with no zero or change check, unlike resizeToParent, which
     * reads the laid-out size.
     */
    public void remeasure() {
        if ( textureView != null ) {
            ViewGroup p = (ViewGroup) textureView.getParent();
            if (p != null) {
                FrameLayout.LayoutParams flp = computeLayoutParams(p.getMeasuredWidth(), p.getMeasuredHeight());
                textureView.setLayoutParams(flp);
                controls.setLayoutParams(flp);
            }
        }
    }

    public void resume() {
        resumePlayback();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        if (surfaceTexture == null) {
            // first time
            surfaceTexture = st;
            surface = new Surface(surfaceTexture);
            player.setVideoSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surfaceTexture == null) {
            this.surface = null;
            player.setVideoSurface(null);
            return true; // Caller should release it.
        } else {
            return false;
        }
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        resizeToParent();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
