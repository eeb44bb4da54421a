/*
 * Plays one shared video at a time from a list of URLs, drawing it into a TextureView with an
 * overlay view on top, and moves both views between host ViewGroups as the current item changes.
 * play is the external entry point. It checks the optional lock string, builds the views and the
 * ExoPlayer lazily through initPlayer, and attaches the views to the ViewGroup at the given index.
 * When the lists differ it prepares a new media source, then binds the video surface and applies
 * autoplay. The player listener moves to the next item on STATE_ENDED through setPlaylist and
 * drives viewing analytics through startTracking, updateProgress and trackViewingEnded, which
 * share lastPositionMs, totalViewedMs, thresholdCount and positionReset. releasePlayer reports the
 * final viewing stats, tears everything down and clears the static instance, so the next
 * getInstance builds a fresh player.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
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

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.Whisper;
import sh.whisper.tracking.Analytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class WVideoPlayer implements TextureView.SurfaceTextureListener {
	private static final String TAG = "WVideoPlayer";

	/**
	 * Static so every instance shares it; initPlayer installs it as the process-wide default
	 * CookieHandler, which accepts cookies only from the server that set them.
	 */
	private static final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

	/**
	 * Set by getInstance and cleared by releasePlayer; the static resumePlay and stopPlayer act
	 * only while it is non-null.
	 */
	private static WVideoPlayer instance;

	private TextureView textureView;
	private VideoOverlayView overlayView;

	private Surface surface;
	private SurfaceTexture surfaceTexture;
	private SimpleExoPlayer exoPlayer;
	private MediaSource mediaSource;
	private TrackSelector trackSelector;
	private DataSource.Factory dataSourceFactory;

	/**
	 * urls, wids, viewGroups and overlayFlags are parallel lists read at currentIndex; play stores
	 * the caller's list objects themselves, so releasePlayer's clear() empties the caller's lists
	 * too.
	 */
	private ArrayList<String> urls;
	private ArrayList<String> wids;
	private ArrayList<ViewGroup> viewGroups;
	private ArrayList<Boolean> overlayFlags;
	private int currentIndex;
	private String currentUrl;
	private String currentWid;
	/**
	 * -1 means no seek is waiting; resumePlay consumes a stored value and resets it.
	 */
	private int pendingSeek=-1;
	private boolean autoPlay;
	private String mediaType;
	private boolean volumeOn;
	private boolean overlayEnabled;
	/**
	 * While non-null, play calls that pass no lockMaster are ignored; only releaseMasterLock with
	 * an equal string clears it.
	 */
	public String playerLockMaster;

	/**
	 * Height-to-width ratio: computeLayoutParams multiplies the width by it, so a width of 400
	 * gives a height of 575.
	 */
	private float aspectRatio = 1.4375f; //Default to this. Used for fitting frame to parent.
	private int layoutWidth;
	private int layoutHeight;

	/**
	 * -1 means no viewing session is being measured; trackViewingEnded reports only when this is
	 * above 0.
	 */
	private long lastPositionMs=-1;
	private int thresholdCount=0;
	private int totalViewedMs=0;
	/**
	 * True means the next READY state with playWhenReady starts a new session and zeroes the
	 * totals.
	 */
	private boolean positionReset = true;

	/**
	 * Creates the overlay and texture views once each. The player, track selector and data source
	 * factory are built only in the same pass that creates the texture view, and only if no player
	 * exists yet. The listener keeps the context argument for the later setPlaylist calls.
	 */
	private void initPlayer(Context context) {

		if (overlayView==null) overlayView = new VideoOverlayView(Whisper.getAppContext());

		if (textureView==null) {
			textureView = new TextureView(Whisper.getAppContext());
			textureView.setOpaque(false);
			textureView.setSurfaceTextureListener(this);
			textureView.setVisibility(View.VISIBLE);

			if (CookieHandler.getDefault()!=cookieManager) {
				CookieHandler.setDefault(cookieManager);
			}

			// Keeps an existing player instead of building a second one.
			if (exoPlayer!=null) return;

			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
			AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

			trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);

			String userAgent = Util.getUserAgent(Whisper.getAppContext(), "WhisperVideo");

			// Network URIs go through the HTTP factory with the "WhisperVideo" user agent; the
			// bandwidth meter is passed to both factories.
			dataSourceFactory = new DefaultDataSourceFactory(Whisper.getAppContext(), bandwidthMeter,new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));

			DefaultRenderersFactory renderers = new DefaultRenderersFactory(Whisper.getAppContext());

			exoPlayer = new SimpleExoPlayer.Builder(context, renderers).build();

			// Only the error and state-change callbacks do any work; the other overrides are
			// empty.
			exoPlayer.addListener(new Player.EventListener() {

				@Override
				public void onTimelineChanged(Timeline timeline, int reason) {

				}

				@Override
				public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {

				}

				@Override
				public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

				}

				@Override
				public void onSeekProcessed() {

				}

				@Override
				public void onPlayerError(ExoPlaybackException error) {
					Logger2.e(TAG, "onPlayerError");

					FirebaseCrashlytics.getInstance().recordException(error);
					// The teardown is posted to the main thread's queue, so it runs after this
					// callback returns and on the thread that owns the views.
					new Handler(Looper.getMainLooper()).post(WVideoPlayer::releasePlayer);
				}

				@Override
				public void onLoadingChanged(boolean isLoading) {

				}

				@Override
				public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

				}

				@Override
				public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {

				}

				@Override
				public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

				}

				@Override
				public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
					switch (playbackState) {
						// The texture view was hidden when the new source was prepared and is
						// shown again here. With playback on and positionReset set, a new session
						// starts. With playback on and a session already open (for example READY
						// again after buffering), only the baseline moves and nothing is added.
						// When paused, the session so far is counted and then reported.
						case Player.STATE_READY:

							textureView.setVisibility(View.VISIBLE);

							if (overlayFlags.get(currentIndex)) {
								overlayView.setOverlayVisibility(View.VISIBLE);
							} else {
								overlayView.setOverlayVisibility(View.GONE);
							}

							if (playWhenReady && positionReset) {
								startTracking();
							} else if (playWhenReady) {
								lastPositionMs = exoPlayer.getCurrentPosition();
							} else {
								updateProgress();
								trackViewingEnded();
							}

							break;

						// With a known duration, the last stretch up to the end is added before
						// moving on; otherwise all tracking state is reset without reporting.
						case Player.STATE_ENDED:

							if (getDuration()>0) {
								updateProgress();
							} else {
								positionReset = true;
								lastPositionMs = -1;
								totalViewedMs = 0;
								thresholdCount = 0;
							}

							if (urls.size()>1 && playWhenReady) {
								// Wraps around: with 3 URLs and currentIndex 2, (2+1)%3 gives 0,
								// and setPlaylist then reapplies autoplay because the index is 0.
								int newIndex = (currentIndex+1)%(urls.size());
								setPlaylist(urls, viewGroups, wids, mediaType, newIndex, autoPlay, layoutWidth, layoutHeight, context, overlayFlags, overlayEnabled);
							} else if (playWhenReady) {
								// A single item loops. After the seek, the READY state with a
								// session open only moves the baseline to 0, so the jump back is
								// not counted as viewing.
								exoPlayer.seekTo(0);
							}

					}

				}
			});
		}
	}

	/**
	 * Internal advance used by the listener. A new source is prepared only when the same URL list
	 * is passed and the index differs from currentIndex. Unlike play, it keeps the stored
	 * overlayFlags and applies autoplay and volume only when the index is 0.
	 */
	private void setPlaylist(ArrayList<String> urls, ArrayList<ViewGroup> viewGroups, ArrayList<String> wids, String mediaType, int index,
							 boolean autoPlay, int layoutWidth, int layoutHeight, Context context, ArrayList<Boolean> overlayFlags, boolean overlayEnabled) {

		if (urls==null || urls.isEmpty()) return;
		if (viewGroups==null || viewGroups.isEmpty()) return;

		initPlayer(context);

		attachViews(viewGroups.get(index), layoutWidth, layoutHeight, autoPlay, overlayFlags.get(index), overlayEnabled);

		if (exoPlayer!=null) {

			exoPlayer.setPlayWhenReady(true);

			if (urls.equals(this.urls) && currentIndex!=index) {
				currentUrl = urls.get(index);
				currentWid = wids.get(index);
				currentIndex = index;

				this.urls = urls;
				this.wids = wids;
				this.viewGroups = viewGroups;

				// The texture stays hidden until the listener sees STATE_READY for the new source,
				// so the previous video's last frame is not shown.
				textureView.setVisibility(View.INVISIBLE);

				if (this.overlayFlags.get(currentIndex)) {
					overlayView.setOverlayVisibility(View.VISIBLE);
				} else {
					overlayView.setOverlayVisibility(View.GONE);
				}

				prepareSource(currentUrl);
			}
		}

		// Uses the view's own texture when it is ready. Otherwise it reattaches the SurfaceTexture
		// kept from before, so the same Surface keeps receiving frames after the view moves to a
		// new parent.
		if (textureView.isAvailable()) {

			surfaceTexture = textureView.getSurfaceTexture();
			if (surface==null) surface = new Surface(surfaceTexture);

			exoPlayer.setVideoSurface(surface);

		} else if (surfaceTexture!=null) {

			if (surface==null) surface = new Surface(surfaceTexture);

			textureView.setSurfaceTexture(surfaceTexture);
			exoPlayer.setVideoSurface(surface);
		}

		if (index==0) {
			applyAutoPlay(autoPlay);
		}
	}

	/**
	 * autoPlay decides sound, not playback: true gives volume 1, false mutes. Playback is resumed
	 * in both cases.
	 */
	private void applyAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		applyVolume(this.autoPlay);
		resumePlay();
	}

	/**
	 * Without a player the position is stored in pendingSeek for resumePlay to apply.
	 */
	private void seekTo(int timeMs) {
		if (exoPlayer!=null) {
			exoPlayer.seekTo(timeMs);
		} else {
			pendingSeek = timeMs;
		}
	}

	private void applyVolume(boolean isOn) {
		this.volumeOn = isOn;
		if (exoPlayer!=null) {
			exoPlayer.setVolume(volumeOn?1:0);
		}
	}

	/**
	 * The URL must contain a '.', because the suffix from the last one picks the source type.
	 * ".m3u8" selects HLS, and everything else, including ".mp4?x=1", is loaded as a progressive
	 * file. The volume is applied again after prepare().
	 */
	private void prepareSource(String url) {

		// Prepare media source
		String extension = url.substring(url.lastIndexOf("."));
		if (extension.equals(".mp4")) {
			mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(url));

		} else if (extension.equals(".m3u8")) {
			mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));

		} else {
			mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(url));
		}
		exoPlayer.setMediaSource(mediaSource);

		//Prepare player for playing, set volume
		exoPlayer.prepare();
		applyVolume(volumeOn);
	}

	/**
	 * Times are sent in seconds, so totalViewedMs 4500 is sent as "4.5". totalViewedMs is left as
	 * is here and zeroed by the next startTracking.
	 */
	private void trackViewingEnded() {

		if (lastPositionMs>0) {

			Analytics.trackEvent("Video Whisper Ended Viewing",
					new BasicNameValuePair("type", mediaType),
					new BasicNameValuePair("total_length_viewed", String.valueOf(((float)totalViewedMs)/1000f)),
					new BasicNameValuePair("times_passed_threshold",String.valueOf(thresholdCount)),
					new BasicNameValuePair("current_time_in_video",String.valueOf(((float)currentPositionMs())/1000f)),
					new BasicNameValuePair("wid",currentWid));

			thresholdCount = 0;
			lastPositionMs=-1;
			positionReset = true;
		}
	}

	/**
	 * Opens a session at the current position with all totals zeroed.
	 */
	private void startTracking() {
		lastPositionMs = exoPlayer.getCurrentPosition();
		thresholdCount = 0;
		totalViewedMs = 0;
		positionReset = false;
	}

	/**
	 * Adds the time played since lastPositionMs. thresholdCount rises when playback crosses 3000
	 * ms between two updates: last 1000 and current 4000 adds 3000 and one crossing. If the
	 * position went backwards after a loop, only the time up to the end is counted: last 9000,
	 * duration 10000 and current 2000 adds 1000.
	 */
	private void updateProgress() {

		if (lastPositionMs<3000 && (currentPositionMs()) >= 3000) {
			++thresholdCount;
		}

		if (currentPositionMs() < lastPositionMs){
			totalViewedMs += (getDuration() - lastPositionMs);
		} else {
			totalViewedMs += (currentPositionMs() - lastPositionMs);
		}

		lastPositionMs = currentPositionMs();

	}

	/**
	 * Creates the shared instance lazily on first use.
	 */
	public static WVideoPlayer getInstance() {
		if (instance!=null) return instance;
		instance = new WVideoPlayer();
		return instance;
	}

	public static boolean playerInstanceExists() {
		return instance!=null;
	}

	/**
	 * Counts the final stretch only if a baseline exists (lastPositionMs >= 0), reports the
	 * session, removes both views from their parent and releases the SurfaceTexture, the player
	 * and the Surface.
	 */
	public static void releasePlayer() {
		Logger2.v(TAG, "releasePlayer");
		WUtil.logCrashlyticsMessage(TAG, "onRelease");

		if (instance!=null) {

			if (instance.lastPositionMs>=0) {
				instance.updateProgress();
			}
			instance.trackViewingEnded();

			if (instance.viewGroups!=null) instance.viewGroups.clear();
			if (instance.wids!=null) instance.wids.clear();
			if (instance.overlayFlags!=null) instance.overlayFlags.clear();
			if (instance.urls!=null) instance.urls.clear();

			if (instance.overlayView!=null) {
				ViewGroup parentView = (ViewGroup)instance.overlayView.getParent();
				if (parentView!=null) parentView.removeView(instance.overlayView);
				instance.overlayView =null;
			}

			if (instance.textureView!=null) {
				instance.textureView.setSurfaceTextureListener(null);
				ViewGroup parentView = (ViewGroup)instance.textureView.getParent();
				if (parentView!=null) parentView.removeView(instance.textureView);
				instance.textureView = null;
			}

			if (instance.surfaceTexture!=null) {
				instance.surfaceTexture.release();
				instance.surfaceTexture = null;
			}

			if (instance.exoPlayer!=null) {
				instance.exoPlayer.release();
				instance.exoPlayer = null;
			}

			if (instance.surface!=null) {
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
	 * Applies any stored seek before restarting playback.
	 */
	public static void resumePlay() {
		if (instance!=null && instance.exoPlayer!=null) {
			if (instance.pendingSeek>=0) {
				instance.seekTo(instance.pendingSeek);
				instance.pendingSeek=-1;
			}
			instance.exoPlayer.setPlayWhenReady(true);
		}
	}

	public static void stopPlayer() {
		if (instance!=null && instance.exoPlayer!=null) {
			instance.exoPlayer.setPlayWhenReady(false);
		}
	}

	/**
	 * Reparents only when the texture view has no parent or a different one. Both views get the
	 * same layout params, so the overlay covers the video exactly, and they are moved as a pair,
	 * so the code relies on the overlay sharing the texture view's parent.
	 */
	private void attachViews(ViewGroup newParent, int layoutWidth, int layoutHeight, boolean autoPlay, boolean showOverlay, boolean overlayEnabled) {

		this.overlayEnabled = overlayEnabled;

		FrameLayout.LayoutParams layoutParams;

		if (textureView!=null && (textureView.getParent()==null || !textureView.getParent().equals(newParent))) {

			if (textureView.getParent()==null) {
				layoutParams = computeLayoutParams(layoutWidth, layoutHeight);
				textureView.setLayoutParams(layoutParams);
				newParent.addView(textureView);

				overlayView.setLayoutParams(layoutParams);
				overlayView.setupOverlay(autoPlay, showOverlay, overlayEnabled);
				newParent.addView(overlayView);
			} else {
				((ViewGroup)textureView.getParent()).removeView(textureView);
				((ViewGroup)overlayView.getParent()).removeView(overlayView);
				layoutParams = computeLayoutParams(layoutWidth, layoutHeight);
				textureView.setLayoutParams(layoutParams);
				newParent.addView(textureView);

				overlayView.setLayoutParams(layoutParams);
				overlayView.setupOverlay(autoPlay, showOverlay, overlayEnabled);
				newParent.addView(overlayView);
			}
		}
	}

	/**
	 * Recomputes only when the parent has a positive size that differs from the texture view's
	 * current size.
	 */
	private void fitToParent() {
		if (textureView!=null) {
			ViewGroup parent = (ViewGroup)textureView.getParent();
			if (parent!=null) {
				int newParentWidth = parent.getWidth();
				int newParentHeight = parent.getHeight();

				if (newParentWidth>0 && newParentHeight>0 && (newParentWidth!=textureView.getWidth() || newParentHeight!=textureView.getHeight())) {
					FrameLayout.LayoutParams layoutParams = computeLayoutParams(parent.getWidth(), parent.getHeight());
					textureView.setLayoutParams(layoutParams);
					overlayView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	private int currentPositionMs() {
		if (exoPlayer!=null) return (int)exoPlayer.getCurrentPosition();
		return 0;
	}

	/**
	 * Crops to fit. Width 400 in a 400x500 parent gives height 575, which is taller than 500, so
	 * the view is 400x575 with top and bottom margins of -(75)/2 = -37 and is centered. A parent
	 * tall enough gets the parent's size. The size passed in is saved for later setPlaylist calls.
	 */
	private FrameLayout.LayoutParams computeLayoutParams(int layoutWidth, int layoutHeight) {

		int newMeasuredHeight = (int)((float) layoutWidth *aspectRatio);

		FrameLayout.LayoutParams layoutParams;
		if (newMeasuredHeight>layoutHeight) {
			layoutParams = new FrameLayout.LayoutParams(layoutWidth, newMeasuredHeight);
			int margin = -(newMeasuredHeight-layoutHeight)/2;
			layoutParams.setMargins(0,margin,0,margin);
		} else {
			layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
		}

		layoutParams.gravity = Gravity.CENTER;

		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;
		return layoutParams;
	}

	/**
	 * Returns -1 when there is no player.
	 */
	public int getDuration() {
		if (exoPlayer!=null) return (int)exoPlayer.getDuration();
		return -1;
	}

	/**
	 * Reflects playWhenReady, so it is also true while buffering.
	 */
	public boolean isPlaying() {
		return (exoPlayer!=null && exoPlayer.getPlayWhenReady());
	}

	/*TextureView.SurfaceTextureListener implementation-----------------------------------------------------------*/

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		// Only the first available texture is taken; later ones are ignored while a SurfaceTexture
		// is kept.
		if (surfaceTexture==null) {
			surfaceTexture = st;
			surface = new Surface(st);
			exoPlayer.setVideoSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		fitToParent();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false while a SurfaceTexture is kept tells TextureView not to release it. It
		// stays alive for reattaching in play or setPlaylist, and releasePlayer releases it.
		if (surfaceTexture==null) {
			this.surface = null;
			exoPlayer.setVideoSurface(null);
			return true;
		}
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) { }


	/*External calls----------------------------------------------------------------------------------*/

	public void pause() {
		if (exoPlayer!=null) exoPlayer.setPlayWhenReady(false);
	}

	/**
	 * Ignored while another owner holds the lock and no lockMaster is given; a different
	 * lockMaster forces the views to be reattached. The views are also reattached when the
	 * requested URL is already playing but the texture view sits under another ViewGroup. A new
	 * source is prepared only when the lists differ and the URL at the index differs from
	 * currentUrl, so the same video moved to a new parent keeps its position.
	 */
	public void play(ArrayList<String> urls, /*Matching*/ ArrayList<ViewGroup> viewGroups, ArrayList<String> wids, int index,
					 boolean autoPlay, int layoutWidth, int layoutHeight, String lockMaster, Context context,
					 ArrayList<Boolean> overlayFlags, boolean overlayEnabled) {

		if (playerLockMaster!=null && lockMaster==null) return;
		if (urls==null || urls.isEmpty()) return;
		if (viewGroups==null || viewGroups.isEmpty()) return;

		boolean playLockChanged = false;
		if(lockMaster!=null) {
			playLockChanged = (!lockMaster.equals(playerLockMaster));
			this.playerLockMaster = lockMaster;
		}

		initPlayer(context);

		if (!urls.equals(this.urls) || (playLockChanged) ||
				(currentUrl.equals(urls.get(index)) && (textureView.getParent()==null || !textureView.getParent().equals(viewGroups.get(index))))) {

			attachViews(viewGroups.get(index), layoutWidth, layoutHeight, autoPlay, overlayFlags.get(index), overlayEnabled);
		}

		if (exoPlayer!=null) {

			exoPlayer.setPlayWhenReady(true);

			if (!urls.equals(this.urls) || !viewGroups.equals(this.viewGroups)) {
				// A null URL at the index counts as changed.
				boolean changed = !((urls.get(index)!=null?urls.get(index).equals(currentUrl):false));

				currentUrl = urls.get(index);
				currentWid = wids.get(index);
				currentIndex = index;
				this.urls = urls;
				this.wids = wids;
				this.overlayFlags = overlayFlags;
				this.viewGroups = viewGroups;

				if (changed) {
					textureView.setVisibility(View.INVISIBLE);

					if (overlayFlags.get(currentIndex)) {
						overlayView.setOverlayVisibility(View.VISIBLE);
					} else {
						overlayView.setOverlayVisibility(View.GONE);
					}

					prepareSource(currentUrl);
				}
			}
		}

		if (textureView.isAvailable()) {

			surfaceTexture = textureView.getSurfaceTexture();
			if (surface==null) surface = new Surface(surfaceTexture);

			exoPlayer.setVideoSurface(surface);

		} else if (surfaceTexture!=null) {

			if (surface==null) surface = new Surface(surfaceTexture);

			textureView.setSurfaceTexture(surfaceTexture);
			exoPlayer.setVideoSurface(surface);
		}

		// Unlike setPlaylist, play applies autoplay and volume on every call.
		applyAutoPlay(autoPlay);
	}

	/**
	 * Only the current owner's string unlocks; any other string leaves the lock in place.
	 */
	public void releaseMasterLock(String master) {
		if (playerLockMaster!=null && playerLockMaster.equals(master)) {
			playerLockMaster = null;
		}
	}

	/**
	 * Uses the parent's measured size and recomputes unconditionally, unlike fitToParent, which
	 * uses the laid-out size and skips unchanged sizes.
	 */
	public void remeasurePlayer() {
		if (textureView!=null) {

			ViewGroup parent = (ViewGroup)textureView.getParent();

			if (parent!=null) {
				FrameLayout.LayoutParams layoutParams = computeLayoutParams(parent.getMeasuredWidth(), parent.getMeasuredHeight());
				textureView.setLayoutParams(layoutParams);
				overlayView.setLayoutParams(layoutParams);
			}
		}
	}

	public void start() {
		WVideoPlayer.resumePlay();
	}

}
