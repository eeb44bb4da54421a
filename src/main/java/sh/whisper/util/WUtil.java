/*
 * Static helpers shared across the app: they decode and upright photos within heap limits, write a
 * post's images to private and public storage, and load post images into ImageViews with Picasso.
 * Other helpers add random noise to coordinates, format counts and elapsed times as localized
 * strings, read and write encrypted files on external storage, show the rating dialog, and flag
 * emulator-like builds in preferences. The path helpers near the end fix the file names the save
 * and load methods share, so an image written by saveWhisperImage is the one hasLocalImage checks
 * and loadWhisperImageWithCallback shows. The static fields are filled when the class loads, so
 * Whisper.getAppContext() must already return a context by then.
 */
package sh.whisper.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.EncryptedFiles;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WProvider;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.data.viewmodel.AppRateViewModel;
import sh.whisper.databinding.AppRateBinding;
import sh.whisper.remote.ConnectionChecker;
import sh.whisper.tracking.WhisperAnalytics;

/**
 * Holds only static members; the fields hold cached typefaces and the dialog last shown by
 * showAppRateDialog.
 */
public class WUtil
{
	public static final String watermarkSuffix = "-wm";
	/**
	 * Filled during class initialization, so the first touch of WUtil needs a live application
	 * context.
	 */
	public static final File filesDir = Whisper.getAppContext().getFilesDir();
	/**
	 * Public pictures folder used by getWhisperPictureFileVariant for the plain and watermarked
	 * copies.
	 */
	public static final File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	private static final String TAG = "WUtil";
	/**
	 * Converts between meters and degrees: randomOffsetMeters divides the noise in meters by it,
	 * and degreesToMeters multiplies by it.
	 */
	private static final double METERS_PER_DEGREE = 111300.0;
	private static final double METERS_PER_DEGREE_LONGITUDE = 69.1586;

	public static final File chatDir = new File(filesDir, "whisper-chat");

	/**
	 * Spliced into the stored header by checkEmulator; its length also bounds where the splice may
	 * start.
	 */
	private static final String emulatorMarker = "b6b06eb4";

	private static String placeholderText =  "";
	private static BitmapDrawable placeholderDrawable;
	/**
	 * Keyed by the filename passed to loadTypeface; only successful loads are stored, so a failed
	 * name is retried on every call.
	 */
	private static final java.util.Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

	/**
	 * Set by showAppRateDialog and cleared by dismissRateDialog; a later show replaces it without
	 * dismissing the earlier dialog.
	 */
	private static AlertDialog rateDialog;

	/**
	 * Returns the decoded bitmap, rotated if EXIF asks for it, or whatever bitmap was held when an
	 * OutOfMemoryError hit, which is null if the main decode itself failed.
	 */
	public static Bitmap getSizedBitmap(Uri localUri)
	{
		Bitmap bitmap= null;

		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = true;
		// RGB_565 stores two bytes per pixel, half of ARGB_8888, at the cost of alpha and some
		// color depth.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// This first pass only fills outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(localUri.getPath(), options);

		int scale = 1;
		// Example: 3000x4000 gives widthRatio 4.6875 and heightRatio 4.35, so scale is 4. Smaller
		// images keep scale 1; a 620-wide image truncates to scale 0.
		if (options.outWidth >= 608 && options.outHeight >= 874) // if both dimensions are big enough, continue
		{
			final float widthRatio = options.outWidth / 640.0F;
			final float heightRatio = options.outHeight / 920.0F;

			// Taking the smaller ratio keeps the sampled image at least 640 by 920 when it passes
			// the size check.
			if (widthRatio > heightRatio)
				scale = (int) heightRatio;
			else
				scale = (int) widthRatio;
		}

		options.inJustDecodeBounds = false;

		// we need enough room for the image plus the scaled image
		int iterationCount = 0;
		long freeMemory = Runtime.getRuntime().freeMemory();

		// Estimate is width*2*height divided by scale squared; 3000x4000 at scale 4 needs
		// 1,500,000 bytes. At most five bumps. Scale 0 divides by zero, giving infinity, so it
		// always rises to at least 1.
		while (freeMemory < options.outWidth * 2 * options.outHeight / (Math.pow(scale,2)) && iterationCount < 5)
		{
			// only run 5 times to keep from any bad infinite loop issues
			scale++;
			iterationCount++;
		}

		// BitmapFactory rounds sample sizes down to a power of two, so a scale of 5 decodes like
		// 4.
		options.inSampleSize = scale;

		try
		{
			bitmap = BitmapFactory.decodeFile(localUri.getPath(), options);

			// correct for orientation
			int rotate = 0;
			try {
				// Only the three plain rotations are handled; mirrored orientations leave rotate
				// at 0. A read failure is recorded and the image is returned unrotated.
				ExifInterface exif = new ExifInterface(localUri.getPath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					rotate = 90;
				}

				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					rotate = 180;
				}

				if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					rotate = 270;
				}
			}
			catch (IOException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			// No rotation needed, so the decoded bitmap is returned without a copy.
			if (rotate == 0)
			{
				return bitmap;
			}

			Matrix matrix = new Matrix();

			matrix.setRotate(rotate,bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);

			// After a full decode, outWidth and outHeight hold the sampled size, so they match the
			// bitmap being rotated.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

			// createBitmap can hand back its source unchanged; recycling only a distinct original
			// keeps the returned bitmap usable.
			if (bitmap != rotatedBitmap)
			{
				bitmap.recycle();
			}

			bitmap = rotatedBitmap;

			System.gc();

			return bitmap;
		} catch(OutOfMemoryError e)
		{
			FirebaseCrashlytics.getInstance().recordException(new Exception("Out of Memory: WUtil.getSizedSystemBitmap"));
		}

		return bitmap;
	}

	/**
	 * Named from the post's wid, e.g. wid "abc" gives whisperabc.jpg in filesDir; unlike
	 * getWhisperImageFile it does not use the timestamp.
	 */
	public static File getWhisperFile(W whisper)
	{
		return new File(WUtil.filesDir, "whisper" + whisper.wid + ".jpg");
	}

	/* Checks if external storage is available for read */
	public static boolean isExternalStorageReadable() {
		// Counts read-only media as readable; readExternalFile and deleteExternalFile use this as
		// their gate.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageMounted()
	{
		// Requires read-write media; saveExternalFile and deleteAllFiles are gated on this.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	public static double randomOffsetMeters()
	{
		// Returns degrees, not meters: the noise preference over METERS_PER_DEGREE, times sqrt of
		// a uniform value and the sine of a uniform angle. With 1113 m of noise the result lies
		// within plus or minus 0.01 degrees.
		return (WhisperPreferences.getMinimumLocationNoise() / METERS_PER_DEGREE) * Math.sqrt(Math.random()) * Math.sin(Math.random() * 2.0 * Math.PI);
	}

	public static boolean isLocationEnabled()
	{
		LocationManager locationManager = (LocationManager) Whisper.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		// True when either the GPS or the network provider is on.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	}
	
	/**
	 * Arguments alternate key and value and are appended as given, without URL encoding:
	 * ("a","1","b","2") gives "a=1&b=2"; an odd count drops the last "=". With no arguments
	 * deleteCharAt(-1) throws.
	 */
	public static String buildQueryString(String ... params)
	{
		StringBuilder query = new StringBuilder();
		boolean isKey = true;
		for (String param : params)
		{
			query.append(param).append(isKey ? "=" : "&");
			isKey = !isKey;
		}
		query.deleteCharAt(query.length() - 1);
		return query.toString();
	}

	public static void loadWhisperImage(W whisperPost, ImageView iv, boolean large)
	{
		// Picasso accepts a null callback, so this just shows the image without notification.
		loadWhisperImageWithCallback(whisperPost, iv, large, null);
	}

	/**
	 * Load whisper image <br>
	 * - Load from local file if possible <br>
	 * - If large == true load thumbnailUrl_LARGE, otherwise load imageUrl
	 *
	 * @param whisperPost the whisper post to display
	 * @param iv ImageView container
	 * @param large Should load largeThumbnailUrl
	 * @param callback Callback
	 */
	public static void loadWhisperImageWithCallback(W whisperPost, ImageView iv, boolean large, Callback callback)
	{
		// Only the author's own posts read from disk, with no placeholder. hasLocalImage already
		// resolved the same path without error, so the catch below only records.
		if (whisperPost.mine && hasLocalImage(whisperPost))
		{
			try
			{
				Whisper.picasso
						.load(getWhisperImageFile(whisperPost))
						.fit()
						.into(iv, callback);
			}
			catch (IOException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		else if (large && whisperPost.getLargeThumbnailUrl() != null)
		{
			Whisper.picasso
					.load(whisperPost.getLargeThumbnailUrl())
					.placeholder(R.drawable.w_loading_medium)
					.fit()
					.into(iv, callback);
		}
		else
		{
			Whisper.picasso
					.load(whisperPost.imageUrl)
					.placeholder(R.drawable.w_loading_large)
					.fit()
					.into(iv, callback);
		}
	}

	public static void loadWideThumbnailImage(W whisperPost, ImageView iv, Callback cb)
	{
		if (TextUtils.isEmpty(whisperPost.wideThumbnail))
		{
			String error = "loadWideThumbnailImage empty url for wid: " + whisperPost.wid;
			logCrashlyticsMessage(TAG, error);

			FirebaseCrashlytics.getInstance().recordException(new Exception("No url for wide thumbnail image"));

			// Picasso treats a null path as no request and shows the placeholder, while an empty
			// path throws; the post object is changed as a side effect.
			whisperPost.wideThumbnail = null; // prevent picasso crash
		}

		Whisper.picasso
				.load(whisperPost.wideThumbnail)
				.placeholder(R.drawable.w_loading_large)
				.fit()
				.centerCrop()
				.into(iv, cb);
	}

	public static boolean hasLocalImage(W whisperPost)
	{
		try
		{
			// Any failure, including an unset timestamp, is recorded and reported as no local
			// file.
			return getWhisperImageFile(whisperPost).exists();
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return false;
	}

	/**
	 * Deletes cached posts that are unflagged, not polls or poll ads, and have h and m zero or
	 * null; then deletes from the related table with no selection.
	 */
	public static void purgeData(Context context) {
		int numRowsDeleted = context.getContentResolver().delete(
				W.WhisperColumns.URI_WID,
				"flagged=0 and type!=\"poll\" and type!=\"poll_ad\" and (h=0 or h is null) and (m=0 or m is null)", null);

		// Purge child tables
		int numRelatedRows = context.getContentResolver()
				.delete(WProvider.RELATED_WHISPERS_URI, null, null);

		Logger2.d(TAG, "purgeData - removed rows: " + numRowsDeleted);
		Logger2.d(TAG, "purgeData - removed related rows: " + numRelatedRows);
	}

	/**
	 * Same rules as purgeData, but only rows whose parent is empty, null or 'undefined' go, so
	 * replies to another post stay.
	 */
	public static void purgeDataExceptReplies(Context context) {
		int numRowsDeleted = context.getContentResolver().delete(
				W.WhisperColumns.URI_WID,
				"flagged=0 and type!=\"poll\" and type!=\"poll_ad\" and (parent='' or parent is null or parent='undefined') and (h=0 or h is null) and (m=0 or m is null)", null);

		// Purge child tables
		int numRelatedRows = context.getContentResolver()
				.delete(WProvider.RELATED_WHISPERS_URI, null, null);

		Logger2.d(TAG, "purgeDataExceptReplies - removed rows: " + numRowsDeleted);
		Logger2.d(TAG, "purgeDataExceptReplies - removed related rows: " + numRelatedRows);
	}

	public static double randomizeLatitude(double latitude) {
		double latitudeRand = WUtil.randomOffsetMeters();

		// Latitude degrees are the same size everywhere, so the offset is added directly.
		latitude = latitude + latitudeRand;

		return latitude;
	}

	public static double randomizeLongitude(double latitude, double longitude) {
		// Longitude degrees shrink with cos(latitude), so the offset is widened: at 60 degrees it
		// doubles, and near the poles it grows without bound.
		double longitudeRand = WUtil.randomOffsetMeters() / Math.cos(Math.toRadians(latitude));

		longitude = longitude + longitudeRand;

		return longitude;
	}

	/**
	 * Parent directories are created first; a file with no parent path throws NullPointerException
	 * before the try. Write errors are recorded and swallowed, so the returned file may be missing
	 * or partial.
	 */
	public static File saveBitmapJpeg(Bitmap bitmap, File destination) throws IOException {
		destination.getParentFile().mkdirs();

		try
		{
			final FileOutputStream out = new FileOutputStream(destination);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();
		} catch (Exception e)
		{
			Logger2.warn(TAG, "Exception saving created whisper to storage: " + e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return destination;
	}

	public static File saveImageOnly(W whisperPost, Bitmap image) throws IOException {
		// Throws before the try when the timestamp is unset; later write errors are only recorded.
		File file = getWhisperImageOnlyFile(whisperPost);
		file.getParentFile().mkdirs();

		try
		{
			final FileOutputStream out = new FileOutputStream(file);

			image.compress(Bitmap.CompressFormat.JPEG, 65, out);

			out.flush();
			out.close();
		} catch (Exception e)
		{
			Logger2.warn(TAG, "Exception saving created whisper to storage: " + e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return file;
	}

	public static File saveWhisperImage(W whisperPost, Bitmap image) throws IOException {
		// Writes to the path that hasLocalImage and loadWhisperImageWithCallback read, so a saved
		// own post loads from disk afterwards.
		File file = getWhisperImageFile(whisperPost);
		file.getParentFile().mkdirs();

		try
		{
			final FileOutputStream out = new FileOutputStream(file);

			image.compress(Bitmap.CompressFormat.JPEG, 65, out);

			out.flush();
			out.close();
		} catch (Exception e)
		{
			Logger2.warn(TAG, "Exception saving created whisper to storage: " + e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return file;
	}

	public static File saveWhisperOverlay(W whisperPost, Bitmap overlay) throws IOException {
		File file = getWhisperOverlayFile(whisperPost);
		file.getParentFile().mkdirs();

		try
		{
			final FileOutputStream out = new FileOutputStream(file);

			// PNG is lossless and keeps alpha; Bitmap.compress ignores the quality value for it.
			overlay.compress(Bitmap.CompressFormat.PNG, 65, out);

			out.flush();
			out.close();
		} catch (Exception e)
		{
			Logger2.warn(TAG, "Exception saving created whisper to storage: " + e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return file;
	}

	public static void saveWhisperWatermarkedImage(W whisperPost, Bitmap image)
	{
		// Goes to the public pictures folder with the -wm suffix. No directories are created and
		// failures are recorded only, so callers cannot tell whether it was saved.
		final File file = getWhisperPictureFileVariant(whisperPost, true);

		try
		{
			// Returns false if the file already exists; FileOutputStream truncates it either way.
			file.createNewFile();

			final FileOutputStream fos = new FileOutputStream(file);

			image.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.close();
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Values below 10^digits print exactly: 999 gives "999". 1500 gives exp = floor(log 1500 / log
	 * 1000) = 1, so "1.5" plus the thousand unit; 2,500,000 gives "2.5" plus the million unit.
	 */
	public static String formatCount(Context context, final int value, final int digits) {
		if (value <= 0)
		{
			return "0";
		} else if (value < Math.pow(10, digits))
		{
			return value + "";
		}

		// With digits below 3 the exponent can be 0, so 500 with digits 2 prints "500.0" with no
		// unit.
		final int exp = (int) (Math.log(value) / Math.log(1000));

		String unit = "";


		switch (exp)
		{
			case 1:
				unit = context.getResources().getString(R.string.numbers_abbreviated_thousand);
				break;
			case 2:
				unit = context.getResources().getString(R.string.numbers_abbreviated_million);
				break;
			case 3:
				unit = context.getResources().getString(R.string.numbers_abbreviated_billion);
				break;
			case 4:
				unit = context.getResources().getString(R.string.numbers_abbreviated_trillion);
				break;
			case 5:
				unit = context.getResources().getString(R.string.numbers_abbreviated_quadrillion);
				break;
		}

		// Locale.ROOT fixes '.' as the decimal mark; rounding can show 999,999 as "1000.0" plus
		// the thousand unit.
		return String.format(Locale.ROOT,"%.1f%s", value / Math.pow(1000, exp), unit);
	}
	
	public static String formatCountDefault(Context context, int count)
	{
		// Three digits means any count below 1000 is shown in full.
		return formatCount(context, count, 3);
	}


	public static void showAppRateDialog(FragmentActivity activity)
	{
		// Stored before any check, so the time is updated even when no dialog appears.
		WhisperPreferences.setRateDialogShown(System.currentTimeMillis());

		if (WhisperPreferences.isBannedFromMessaging()) return;

		// Shown only after at least three lookback-window entries and only if the user has not
		// rated the app.
		if (WhisperPreferences.getRatingLookbackWindowCount() >= 3 && !WhisperPreferences.hasRatedApp())
		{
			AppRateBinding binder = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.app_rate, null, false);

			View view = binder.getRoot();
			AppRateViewModel viewModel = new AppRateViewModel();

			binder.setVariable(2, viewModel);

			// Applies the view model now so the view is filled before the dialog shows.
			binder.executePendingBindings();

			AlertDialog dialog = new AlertDialog.Builder(activity).create();

			// Zero spacing removes the dialog's default padding around the custom view.
			dialog.setView(view, 0, 0, 0, 0);
			// Back and outside taps do nothing, so closing depends on the view model's dialogRef
			// or dismissRateDialog.
			dialog.setCancelable(false);

			// Weak, so the view model does not keep a closed dialog alive.
			viewModel.dialogRef = new WeakReference<>(dialog);

			rateDialog = dialog;

			dialog.show();
		}
	}

	/**
	 * Picks the largest unit that fits, with 30-day months and 360-day years. 125 s gives 2
	 * minutes, 8 days gives 1 week, 31 days gives 1 month. Anything under 121 s, including future
	 * timestamps, reads as 1 minute.
	 */
	public static String getTimeAgoLong(Context context, long timestamp)
	{
		long diff = (System.currentTimeMillis() - timestamp) / 1000;

		if (diff < 121)
		{
			return context.getResources().getString(R.string.time_ago_minute, 1);
		}

		if (diff < 60 * 60)
		{
			return context.getResources().getString(R.string.time_ago_minute, (int) diff / 60);
		}

		if (diff <= 60 * 60 * 24)
		{
			return context.getResources().getQuantityString(R.plurals.time_ago_hours, (int) diff / 60 / 60, (int) diff / 60 / 60);
		}

		if (diff <= 60 * 60 * 24 * 7)
		{
			return context.getResources().getQuantityString(R.plurals.time_ago_days, (int) diff / 60 / 60 / 24, (int) diff / 60 / 60 / 24);
		}

		if (diff <= 60 * 60 * 24 * 30)
		{
			return context.getResources().getQuantityString(R.plurals.time_ago_weeks, (int) diff / 60 / 60 / 24 / 7, (int) diff / 60 / 60 / 24 / 7);
		}

		if (diff <= 60 * 60 * 24 * 30 * 12)
		{

			return context.getResources().getQuantityString(R.plurals.time_ago_months, (int) diff / 60 / 60 / 24 / 30, (int) diff / 60 / 60 / 24 / 30);
		}

		return context.getResources().getQuantityString(R.plurals.time_ago_years, (int) diff / 60 / 60 / 24 / 30 / 12, (int) diff / 60 / 60 / 24 / 30 / 12);
	}

	public static String getTimeAgoAbbrev(Context context, long timestamp)
	{
		// Same buckets and arithmetic as getTimeAgoLong, using the abbreviated single-form
		// strings.
		long diff = (System.currentTimeMillis() - timestamp) / 1000;

		if (diff < 121)
		{
			return context.getResources().getString(R.string.time_abbrev_minute, 1);
		}

		if (diff < 60 * 60)
		{
			return context.getResources().getString(R.string.time_abbrev_minute, (int) diff / 60);
		}

		if (diff <= 60 * 60 * 24)
		{
			return context.getResources().getString(R.string.time_abbrev_hour, diff / 3600);
		}

		if (diff <= 60 * 60 * 24 * 7)
		{
			return context.getResources().getString(R.string.time_abbrev_day, diff / (60 * 60 * 24));
		}

		if (diff <= 60 * 60 * 24 * 30)
		{
			return context.getResources().getString(R.string.time_abbrev_week, diff / (60 * 60 * 24 * 7));
		}

		if (diff <= 60 * 60 * 24 * 30 * 12)
		{
			return context.getResources().getString(R.string.time_abbrev_month, diff / (60 * 60 * 24 * 30));
		}

		return context.getResources().getString(R.string.time_abbrev_year, diff / (60 * 60 * 24 * 30 * 12));
	}

	/**
	 * Creates the missing parent directories and file, then sets the modification time to now. If
	 * creation silently fails, setLastModified returns false and the IOException below is thrown.
	 */
	public static void touchFile(File file) throws IOException {
		if (!file.exists()) {
			final File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				if (!parent.mkdirs()) {
					throw new IOException("Cannot create parent directories for file: " + file);
				}
			}
			file.createNewFile();
		}
		final boolean success = file.setLastModified(System.currentTimeMillis());
		if (!success) {
			throw new IOException("Unable to set the last modification time for " + file);
		}
	}

	/**
	 * When the text is too long, it is cut to maxLen minus the suffix minus 3 characters for
	 * "...". If the character 3 from the end of the cut is not '.', ' ' or a newline, the cut
	 * moves back to the last space, if the cut text has one. It also needs at least 3 characters.
	 */
	public static String ellipsize(String description, String suffix, int maxLen) {
		// Example: "Hello wonderful world" with an empty suffix and maxLen 12 is cut at 9 to
		// "Hello won"; 'w' sits three from the end, so the cut backs to the space and gives
		// "Hello...". maxLen minus suffix length minus 3 below 3 makes charAt throw.
		if (description.length() > maxLen - suffix.length()) {
			int spaceIndex = maxLen - (suffix.length() + 3);
			description = description.substring(0, spaceIndex);
			char before = description.charAt(description.length() - 3);

			if (before != '.' && before != ' ' && before != '\n' && description.lastIndexOf(' ') >= 0) {
				description = description.substring(0, description.lastIndexOf(' '));
			}

			description += "...";
			description += suffix;
		}
		else {
			// When the text ends and the suffix begins with a space, trimming avoids a double
			// space; trim also strips leading whitespace.
			description = description.endsWith(" ") && suffix.startsWith(" ") ? description.trim() : description;
			description = description + suffix;
		}

		return description;
	}

	/**
	 * Touch an existing file path (change the timestamp). Creates the file (and the parent path) if
	 * it must.
	 *
	 * @param filePath a path to the file to touch
	 * @throws IOException
	 */
	public static void touchFilePath(String filePath) throws IOException {
		touchFile(new File(filePath));
	}

	public static float scaleDpToPixels(float dp, Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int densityDpi = metrics.densityDpi;
		// Uses the given context and returns an unrounded float: at 480 dpi the factor is 3, so 10
		// dp gives 30.0.
		return dp * (densityDpi / 160f);
	}

	public static String readExternalFile(String filePath)
	{
		String decrypted = null;
		
		// filePath is resolved under the external storage root; null comes back when storage is
		// unreadable or the file is absent.
		if (isExternalStorageReadable())
		{
			File externalFile = new File(Environment.getExternalStorageDirectory(), filePath);
			if (externalFile.exists()) {
				decrypted = EncryptedFiles.readDecrypted(externalFile);
			}
		}
		else
		{
			Logger2.e(TAG, "External Storage is not readable. Can't read files from there.");
		}
		
		return decrypted;
	}
	
	public static int dipToPixels(float dip)
	{
		Resources mResources = Whisper.getAppContext().getResources();
		// Rounds to the nearest whole pixel and always uses the application context's display
		// metrics.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mResources.getDisplayMetrics()));
	}
	
	/**
	 * Overwrites dst, copying 1 KB at a time until read reports end of stream; both streams are
	 * closed in finally, even when the copy throws.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;

		try
		{
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;

			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}

			if (out != null)
			{
				out.close();
			}
		}
	}


	public static void checkEmulator()
	{
		String FINGERPRINT = Build.FINGERPRINT;

		boolean isEmulator = false;
		// Any one of these build-field matches counts as an emulator.
		if (FINGERPRINT.contains("generic")
				|| FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT))
		{
			// The preference still holds the previous result, so reporting and the header change
			// happen only on the first positive check.
			if (!WhisperPreferences.isMulador())
			{
				JSONObject extraInfo = new JSONObject();

				// log only on first mulador
				try
				{
					extraInfo.put("FINGERPRINT", FINGERPRINT);
					extraInfo.put("MODEL", Build.MODEL);
					extraInfo.put("MANUFACTURER", Build.MANUFACTURER);
					extraInfo.put("BRAND", Build.BRAND);
					extraInfo.put("DEVICE", Build.DEVICE);
					extraInfo.put("PRODUCT", Build.PRODUCT);
				} catch (JSONException e)
				{
					FirebaseCrashlytics.getInstance().recordException(e);
				}

				WhisperAnalytics.trackEvent2("Mulador Detected", new Pair<>("extra_json", extraInfo.toString()));
				FirebaseCrashlytics.getInstance().recordException(new Exception("Mulador Detected - " + extraInfo.toString()));

				// mulador header mark
				String header = WhisperPreferences.getMuladorHeader();

				int len = header.length();

				// The start is random but leaves room for the whole marker: with a 20-char header
				// and the 8-char marker, index runs 0 to 11.
				int index = Math.max(0, (int)(Math.random() * (len - emulatorMarker.length())) );

				header = header.substring(0, index) + emulatorMarker + header.substring(index);

				// Truncating to the old length keeps the header size fixed; a header shorter than
				// the marker keeps only the marker's leading characters.
				header = header.substring(0, len);

				WhisperPreferences.setMuladorHeader(header);
			}

			isEmulator = true;
		}

		// A device flagged earlier but not matching now is reported once; the marker already
		// spliced into the header is left in place.
		if (!isEmulator && WhisperPreferences.isMulador())
		{
			FirebaseCrashlytics.getInstance().recordException(new Exception("Toggled mulador off"));
		}

		// Written on every call, so the preference always holds the latest result.
		WhisperPreferences.setMulador(isEmulator);
	}

	public static void copyToClipboard(String label, String value)
	{
		ClipboardManager clipboard = (ClipboardManager) Whisper.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);

		// label becomes the clip's user-visible description; value is the copied text.
		clipboard.setPrimaryClip(ClipData.newPlainText(label, value));
	}

	public static File getWhisperDir(Context context) {
		// Context.getDir creates this private directory if needed; it is separate from filesDir.
		return context.getDir("whisper", Context.MODE_PRIVATE);
	}

	public static void logCrashlyticsMessage(String tag, String message)
	{
		// Crashlytics keeps this as a breadcrumb attached to the next report, not as an event of
		// its own.
		FirebaseCrashlytics.getInstance().log(tag + " - " + message);
	}

	public static String getAgeBucket()
	{
		final long ONE_DAY = 60 * 60 * 24;
		final long secondsSinceInstall = (System.currentTimeMillis() - WhisperPreferences.getAppInstallDate()) / 1000;

		// Integer division floors the day count: 45.9 days gives "45", 46 days gives "over_45". An
		// install date in the future gives null.
		final int days = (int) (secondsSinceInstall / ONE_DAY);

		if (days > 45)
		{
			return "over_45";
		}
		else if (days >= 0)
		{
			return days + "";
		}

		return null;
	}

	public static double degreesToMeters(double degrees) {
		// Inverse of the scaling in randomOffsetMeters.
		return degrees * METERS_PER_DEGREE;
	}

	public static void deleteAllFiles(File dir)
	{

		// Gated on external storage being mounted whatever dir points at.
		boolean isExternalStorageAvailable = isExternalStorageMounted();

		int filesDeleted = 0;

		if (isExternalStorageAvailable)
		{
			File[] files = dir.listFiles();

			if (files != null)
			{
				for (File file : files)
				{
					// Only top-level plain files go; subdirectories and their contents stay. The
					// count grows even when delete returns false.
					if (file.exists() && !file.isDirectory())
					{
						file.delete();
						filesDeleted++;
					}
				}
			}
		}

		Logger2.d(TAG, "deleteAllFiles - " + dir + " - files deleted: " + filesDeleted);
	}

	public static void deleteExternalFile(File dir, String filename)
	{
		// Read-only media pass this check; delete then returns false, which is ignored.
		boolean isExtStorageAval = WUtil.isExternalStorageReadable();

		if (isExtStorageAval)
		{
			File externalFile = new File(dir, filename);

			if (externalFile.exists())
			{
				externalFile.delete();
			}
		}
	}

	public static void dismissRateDialog()
	{
		if (rateDialog != null)
		{
			rateDialog.dismiss();
			// Cleared after dismissing, so repeated calls do nothing.
			rateDialog = null;
		}
	}

	/**
	 * Fade the given view in.
	 *
	 * @param view     View to fade in
	 * @param duration Fade duration
	 */
	public static void fadeIn(final View view, final long duration) {
		// Alpha is zeroed before showing so the view never flashes at full opacity.
		view.setAlpha(0f);
		view.setVisibility(View.VISIBLE);
		// The view's animator keeps its listener between animations, so clearing it stops an
		// earlier fadeOut's listener from hiding the view when this fade ends.
		view.animate()
				.alpha(1f)
				.setDuration(duration)
				.setListener(null)
		;
	}

	/**
	 * Fade the given view out.
	 *
	 * @param view     View to fade out
	 * @param duration Fade duration
	 */
	public static void fadeOut(final View view, final long duration) {
		view.animate()
				.alpha(0f)
				.setDuration(duration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Runs when this fade ends, taking the view out of layout as well as
						// making it invisible.
						view.setVisibility(View.GONE);
					}
				})
		;
	}


	// Returns string representing the type of network connection in use

	public static String getNetworkType()
	{
		// (wifi/cellular/other) or "unknown"
		String networkType = "unknown";

		// Wi-Fi is tested first, so a device on both counts as wifi; connected but on neither
		// gives other.
		if (ConnectionChecker.isConnected(Whisper.getAppContext())) {
			if (ConnectionChecker.isWifiConnected(Whisper.getAppContext())) {
				networkType = "wifi";
			}
			else if (ConnectionChecker.isMobileConnected(Whisper.getAppContext()))
			{
				networkType = "cellular";
			}
			else
			{
				networkType = "other";
			}
		}

		return networkType;
	}

	public static String getWifiBssid()
	{
		String bssid = "";

		try
		{
			// Any failure is recorded and "" is returned; WifiInfo.getBSSID gives null when no
			// network is connected.
			bssid = ((WifiManager) Whisper.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo()
					.getBSSID();
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return bssid;
	}

	public static String getWifiSsid()
	{
		String ssid = "";

		try
		{
			// Same fallback as getWifiBssid: any exception is recorded and "" is returned.
			ssid = ((WifiManager) Whisper.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo()
					.getSSID();
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return ssid;
	}


	/**
	 * Loads a font as an asset, or from a file
	 *
	 * @param context   Context object
	 * @param filename  Font filename
	 * @return a Typeface object
	 */
	public static Typeface loadTypeface(Context context, String filename) {
		// The asset is tried first, then a file of that name in the app's private files directory;
		// null comes back when both fail.
		Typeface tf = typefaceCache.get(filename);

		if (tf == null) {
			// The probability of exceptions occurring here when the font asset exists is low.
			// But we don't want to fail in any case, which is why they are caught.
			try {
				// First we try loading as an asset
				tf = Typeface.createFromAsset(context.getAssets(), filename);
			} catch (RuntimeException e) {
				Logger2.warn(TAG, "getFont ex: " + e);
			}

			if (tf == null) {
				try {
					// And then as a file
					tf = Typeface.createFromFile(Whisper.getAppContext().getFileStreamPath(filename));
				} catch (RuntimeException e) {
					Logger2.warn(TAG, "getFont ex: " + e);
				}
			}

			if (tf != null) {
				// Add it to the cache
				typefaceCache.put(filename, tf);
			}
		}

		return tf;
	}

	public static File getFeedImageFile(WFeed wFeed, boolean isThumbnail) throws IOException
	{
		// An empty key throws; otherwise the key is appended with no separator, so key "abc" gives
		// filesDir/me/tribesabc-thumbnail.
		if (!wFeed.getFeedKey().isEmpty())
		{
			final File file = new File(WUtil.filesDir + "/me/tribes" + wFeed.getFeedKey() + (isThumbnail ? "-thumbnail" : "-header"));

			return file;
		}

		throw new IOException("wfeed id not set");
	}

	public static File getWhisperImageOnlyFile(W whisperPost) throws IOException
	{
		// Unset timestamp 0 throws IOException; timestamp 42 gives filesDir/me/w42_image_only.
		if (!whisperPost.equals(null) && whisperPost.timestamp != 0L)
		{
			final File file = new File(WUtil.filesDir + "/me/w" + whisperPost.timestamp + "_image_only");

			return file;
		}

		throw new IOException("whisper timestamp not set");
	}

	public static File getWhisperImageFile(W whisperPost) throws IOException
	{
		// Timestamp 42 gives filesDir/me/w42, the path shared by saveWhisperImage, hasLocalImage
		// and loadWhisperImageWithCallback.
		if (!whisperPost.equals(null) && whisperPost.timestamp != 0L)
		{
			final File file = new File(WUtil.filesDir + "/me/w" + whisperPost.timestamp);

			return file;
		}
		
		throw new IOException("whisper timestamp not set");
	}

	public static File getWhisperOverlayFile(W whisperPost) throws IOException
	{
		// Timestamp 42 gives filesDir/me/woverlay42.
		if (!whisperPost.equals(null) && whisperPost.timestamp != 0L)
		{
			final File file = new File(WUtil.filesDir + "/me/woverlay" + whisperPost.timestamp);

			return file;
		}

		throw new IOException("whisper timestamp not set");
	}

	public static Uri getFileUri(Context context, File file)
	{
		// The authority must match a FileProvider declared for the package; FileProvider throws
		// IllegalArgumentException for files outside its configured paths.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
	}


	public static File getWhisperPictureFile(W whisperPost)
	{
		return getWhisperPictureFileVariant(whisperPost, false);
	}

	/**
	 * Builds "whisper" + wid + optional "-wm" + ".jpg" in the public pictures folder, e.g. wid
	 * "x1" watermarked gives whisperx1-wm.jpg.
	 */
	public static File getWhisperPictureFileVariant(W whisperPost, boolean watermarked)
	{
		final StringBuilder filename = new StringBuilder("whisper");

		filename.append(whisperPost.wid);

		if (watermarked)
		{
			filename.append(watermarkSuffix);
		}

		filename.append(".jpg");

		return new File(picturesDir, filename.toString());
	}

	public static int randomAboveMinimum(int minimum)
	{
		// The range becomes Integer.MAX_VALUE - 2*minimum, so minimum must be between 0 and half
		// of Integer.MAX_VALUE; minimum 10 gives results from 10 to Integer.MAX_VALUE - 11.
		final int safeMax = Integer.MAX_VALUE - (minimum + 1);

		return randomInRange(minimum, safeMax);
	}

	public static int randomInRange(int min, int max)
	{
		Random random = new Random();

		// Both ends are inclusive: (3, 5) gives nextInt(3) + 3, so 3 to 5. The range must be
		// positive or nextInt throws.
		int range = max - min + 1;

		int randomNum =  random.nextInt(range) + min;

		return randomNum;
	}

	public static boolean saveExternalFile(String dirPath, String filename, String value)
	{
		boolean success = true;

		if (isExternalStorageMounted())
		{
			File root=Environment.getExternalStorageDirectory();
			// dirPath is appended to the root path as-is, so it needs a leading separator.
			File dir = new File(root.getAbsolutePath() + dirPath);
			dir.mkdirs();
			File file = new File(dir, filename);
			
			FileOutputStream f = null;
			
			try
			{
				// Opening this stream creates or truncates the file before either branch writes.
				f = new FileOutputStream(file);
				
				if (value != null)
				{
					EncryptedFiles.writeEncrypted(value, file);
				}
				else
				{
					// A null value leaves an empty file rather than an encrypted one.
					Logger2.e(TAG, "Writing empty value to external storage: " + dirPath + filename);
					final OutputStreamWriter writer = new OutputStreamWriter(f);

                    writer.write("");
                    writer.flush();
					writer.close();
				}
			}
			catch (FileNotFoundException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				Logger2.warn(TAG, "EXTERNAL STORAGE NOT WRITABLE exception: " + e);
				success = false;
			}
			catch (IOException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				Logger2.warn(TAG, "EXTERNAL STORAGE NOT WRITABLE exception: " + e);
				success = false;
			}
			catch (Exception e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				Logger2.warn(TAG, "Encryption exception: " + e);
				success = false;
			}
			finally
			{
				if (f != null)
				{
					try
					{
						f.close();
					}
					catch (IOException e)
					{
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
			}
		}
		else
		{
			Logger2.e("Whisper", "EXTERNAL STORAGE NOT WRITABLE");

			// Unmounted storage reports failure without touching any file.
			success = false;
		}

		return success;
	}
}
