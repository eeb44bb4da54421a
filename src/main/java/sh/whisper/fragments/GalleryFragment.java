/*
 * Shows device images from MediaStore in a grid and passes a tapped image's URI on. Nothing loads
 * until onPermissionGranted2, which registers a receiver for media mount and scanner broadcasts
 * and calls refreshMedia. refreshMedia swaps the MediaImageList held by both the fragment and
 * GalleryAdapter and toggles the empty-state text. The adapter draws each cell with a Fresco view
 * sized from the width and column count given to newInstance. A tap goes to an
 * OnPictureSelectedListener if one is attached, otherwise to an EventBus event plus a back-stack
 * pop; the receiver is unregistered in onPause and the list is closed in onDestroy.
 */
package sh.whisper.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.event.EventBus;
import sh.whisper.ui.WTextView;
import sh.whisper.util.gallery.MediaImageList;

public class GalleryFragment extends PermissionFragment {

    public static final String TAG21 = "GalleryFragment";
    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_NUM_COLUMNS = "numColumns";
    private static final Uri EXTERNAL_MEDIA_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final String KEY_IMAGE_SELECTED_EVENT = "image_selected_event";
    private GalleryAdapter adapter;
    private int imageWidth;
    private int numColumns;
    private MediaImageList mediaList;
    private GridView gridView;
    private WTextView emptyTextView;
    private BroadcastReceiver mediaReceiver;
    private OnPictureSelectedListener listener;
    private String selectedEventName;

    /**
     * True only when the media scanner query returns exactly one row whose first column is
     * "external"; a null resolver, a null cursor or an UnsupportedOperationException (recorded
     * with Crashlytics) all give false. The cursor is closed whenever one was returned.
     */
    private static boolean isExternalVolumeMounted(ContentResolver contentResolver) {
        boolean result = false;
        Cursor cursor = null;
        try {
            if (contentResolver != null) {
                cursor = contentResolver.query(
                        MediaStore.getMediaScannerUri(),
                        new String[]{"volume"},
                        null,
                        null,
                        null);
            }
        } catch (UnsupportedOperationException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    public static GalleryFragment newInstance(int width, int numColumns, String selectEvent) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_WIDTH, width);
        args.putInt(KEY_NUM_COLUMNS, numColumns);
        args.putString(KEY_IMAGE_SELECTED_EVENT, selectEvent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Closes the old list before replacing it. A new list is built only when refresh is true and
     * includeExternal is false; in every other case the adapter gets null, shows no cells and the
     * empty text appears. The scanner-started broadcast passes (true, true) and empties the grid,
     * while scanner-finished passes (true, false) and reloads it.
     */
    private void refreshMedia(boolean refresh, boolean includeExternal) {
        if (mediaList != null) {
            mediaList.close();
            mediaList = null;
        }
        mediaList = null;

        if (refresh && !includeExternal) {
            mediaList = new MediaImageList(getActivity().getContentResolver(), EXTERNAL_MEDIA_URI);
        }

        if (mediaList != null && mediaList.getCount() > 0) {
            adapter.setMediaList(mediaList);
            emptyTextView.setVisibility(View.GONE);
        } else {
            adapter.setMediaList(mediaList);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected PermissionManager.Permission getPermission() {
        // API 33 and later ask for the images permission, earlier releases for storage.
        if (Build.VERSION.SDK_INT >= 33) { // TIRAMISU
            return PermissionManager.Permission.IMAGES;
        } else {
            return PermissionManager.Permission.STORAGE;
        }
    }

    @Override
    protected void onPermissionDenied2() {

    }

    @Override
    protected void onPermissionGranted2() {
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);

        // Media broadcasts carry a file URI as data, and an IntentFilter with no data scheme does
        // not match intents that have data, so without this line none of these actions would
        // arrive.
        mediaFilter.addDataScheme("file");

        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    // Do nothing
                } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    refreshMedia(false, false);
                } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                    refreshMedia(true, true);
                } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                    refreshMedia(true, false);
                } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    refreshMedia(false, false);
                }
            }
        };
        Context context = getActivity();
        if (context != null) {
            // Exported so the system's media broadcasts can reach the receiver.
            ContextCompat.registerReceiver(context, mediaReceiver, mediaFilter,
                    ContextCompat.RECEIVER_EXPORTED);
            // includeExternal is the external-volume check, so when the scanner reports the
            // external volume no list is built here and the grid stays empty until a broadcast
            // calls refreshMedia with (true, false).
            refreshMedia(true, isExternalVolumeMounted(context.getContentResolver()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A parent fragment implementing OnPictureSelectedListener takes precedence over the
        // context; if neither implements it, listener stays null and taps go through EventBus.
        Fragment parentFragment = getParentFragment();

        if (parentFragment != null && OnPictureSelectedListener.class.isInstance(parentFragment)) {
            this.listener = (OnPictureSelectedListener) parentFragment;
        } else if (context != null && OnPictureSelectedListener.class.isInstance(context)) {
            this.listener = (OnPictureSelectedListener) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; without them width and column count stay 0.
        if (getArguments() != null) {
            imageWidth = getArguments().getInt(KEY_WIDTH);
            numColumns = getArguments().getInt(KEY_NUM_COLUMNS);
            selectedEventName = getArguments().getString(KEY_IMAGE_SELECTED_EVENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview_gallery);
        // The adapter's constructor configures gridView, so gridView must be assigned before this
        // line.
        adapter = new GalleryAdapter(getActivity(), imageWidth, numColumns);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                // position indexes straight into mediaList, the same list the adapter shows.
                // Without a listener the URI is dispatched under KEY_IMAGE_URI only if an event
                // name was given, but the back stack is popped either way.
                if (listener != null) {
                    listener.onPictureSelected(mediaList.getImageAt(position).getUri());
                } else {
                    if (!TextUtils.isEmpty(selectedEventName)) {
                        Bundle data = new Bundle();
                        data.putParcelable(KEY_IMAGE_URI, mediaList.getImageAt(position).getUri());
                        EventBus.dispatchEvent(selectedEventName, null, data);
                    }
                    EventBus.publishEvent("pop_back_stack");
                }
            }
        });
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        emptyTextView = (WTextView) view.findViewById(R.id.text_view_no_images);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the list on destroy; refreshMedia also closes it before each replacement.
        if (mediaList != null) {
            mediaList.close();
            mediaList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getActivity();
        // Nulled after unregistering so a second onPause does not unregister it again, which would
        // throw IllegalArgumentException.
        if (mediaReceiver != null && context != null) {
            context.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        gridView.requestFocus();
    }

    public interface OnPictureSelectedListener {
        public void onPictureSelected(Uri imageUri);
    }

    private class GalleryAdapter extends BaseAdapter {
        private MediaImageList mediaList;
        private Context context;
        private int padding;
        private int itemSize;

        public GalleryAdapter(Context _context, int imageWidth, int numColumns) {
            context = _context;
            // Padding is 1% of the width, used both around the grid and inside each cell; itemSize
            // splits the remaining width evenly. With width 1080 and 3 columns, padding is
            // round(10.8) = 11 and itemSize is (1080 - 22) / 3 = 352 after truncation.
            padding = Math.round(imageWidth * 0.01f);
            itemSize = (int) ((float) (imageWidth - (padding * 2)) / (float) numColumns);
            gridView.setNumColumns(numColumns);

            gridView.setPadding(padding, padding, padding, padding);
            // Lets cells draw into the grid's padding while scrolling instead of being clipped at
            // it.
            gridView.setClipToPadding(false);
        }

        public void setMediaList(MediaImageList mediaList) {
            this.mediaList = mediaList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list gives zero cells, which is how refreshMedia's null empties the grid.
            return mediaList == null ? 0 : mediaList.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SimpleDraweeView imageView;
            // New views get rounded corners of 10, a square itemSize cell, center crop and padding
            // once; recycled views keep that setup and only get a new controller.
            if (convertView == null) {
                imageView = new SimpleDraweeView(context);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(10);
                imageView.getHierarchy().setRoundingParams(roundingParams);
                imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(padding, padding, padding, padding);
            } else {
                imageView = (SimpleDraweeView) convertView;
            }

            // ResizeOptions has Fresco decode at cell size rather than full resolution, and
            // setOldController lets the recycled view reuse its previous controller.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(mediaList.getImageAt(position).getUri())
                    .setResizeOptions(new ResizeOptions(itemSize, itemSize))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .build();

            imageView.setController(controller);

            return imageView;
        }
    }
}
