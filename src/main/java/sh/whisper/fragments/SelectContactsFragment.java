/*
 * Shows a preview of the whisper bitmap, with a badge for video, above a contact list that allows
 * only one selection. It exposes the chosen contacts as a JSON array. A global layout listener,
 * added when the view is created and removed when it is destroyed, measures how much of the window
 * the keyboard takes and hides or shows the preview to match.
 */
package sh.whisper.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.json.JSONArray;

import sh.whisper.R;
import sh.whisper.ui.ContactList;
import sh.whisper.ui.RoundedImageView;

public class SelectContactsFragment extends WBaseFragment {
    public static final String TAG = "SelectContactsFragment";
    /**
     * Passed to the ContactList, so at most one contact can be selected at a time.
     */
    private static final int MAX_SELECTED = 1;
    private Bitmap finalBitmap;
    private RoundedImageView secretWhisperImage;
    private Boolean isVideo = false;
    private ContactList contactList;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View contentView;
    private View secretWhisperLayout;
    private View videoBadge;

    public static SelectContactsFragment newInstance(Bundle args) {
        SelectContactsFragment fragment = new SelectContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            this.finalBitmap = (Bitmap) args.getParcelable("final_bitmap");
            this.isVideo = args.getBoolean("is_video");
        } else {
            // The view is still built after this, with a null bitmap and no video badge.
            onBackPressed();
        }

        View rootView = inflater.inflate(R.layout.fragment_select_contacts, container, false);

        secretWhisperLayout = rootView.findViewById(R.id.secret_whisper_layout);
        secretWhisperImage = (RoundedImageView) rootView.findViewById(R.id.secret_whisper_image);
        secretWhisperImage.setImageBitmap(finalBitmap);
        videoBadge = rootView.findViewById(R.id.secret_whisper_video_badge);
        videoBadge.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        contactList = (ContactList) rootView.findViewById(R.id.contacts_list);
        contactList.setSelectionLimit(MAX_SELECTED);

        // hide the whisper preview while the keyboard takes up most of the window
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout callbacks can come after the fragment is detached, when getActivity would
                // return null.
                if (isAdded()) {
                    // The space between the root view and this fragment's view is taken as the
                    // keyboard's height. With a content height of 2000, a difference of 1200 is
                    // more than 1000, so the preview is hidden; a difference of 600 shows it.
                    int diffHeight = contentView.getRootView().getHeight() - contentView.getHeight();
                    int windowHeight = getActivity().getWindow().findViewById(android.R.id
                            .content).getHeight();
                    if (diffHeight <= (windowHeight / 2)) {
                        secretWhisperLayout.setVisibility(View.VISIBLE);
                    } else {
                        secretWhisperLayout.setVisibility(View.GONE);
                    }
                }
            }
        };

        contentView = rootView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The view has left the window by now, so its own observer is a fresh one; the listener
        // sits on the window's observer, which the decor view still reaches.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroyView();
    }

    public JSONArray getSelectedContacts() {
        // Relies on onCreateView having run, because contactList is assigned only there.
        return contactList.getSelectedContactsJsonArray();
    }
}
