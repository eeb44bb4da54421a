/*
 * Shows a card inviting the user to send a secret whisper, titled with a plural string built from
 * the secret-whisper count. Tapping send, when FeatureGate allows it, removes this card from the
 * feed. It then posts an event that opens whisper creation with the secret_whisper group preset as
 * the tagged place and group.
 */
package sh.whisper.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.FeatureFlags;
import sh.whisper.event.EventBus;
import sh.whisper.remote.FeatureGate;

public class SecretWhisperCard extends WCell {


    public SecretWhisperCard(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setupView();
    }

    private void setupView () {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.card_secret_whisper, this);

        WTextView titleText = (WTextView) view.findViewById(R.id.card_title);
        Resources res = getResources();
        // The count is passed twice: once to pick the plural form and once as the format argument.
        titleText.setText(res.getQuantityString(R.plurals.secret_whisper_card_title,
                FeatureFlags.getSecretWhisperCount(), FeatureFlags.getSecretWhisperCount()));

        view.findViewById(R.id.send_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the gate refuses, the tap does nothing here.
                if (FeatureGate.isAllowed(Whisper.getInstance())) {
                    SecretWhisperCard.this.removeWhisper();
                    Bundle args = new Bundle();
                    args.putString("source_type", "card");
                    args.putString("source_tab", "home");
                    WFeed secretWhisperGroupFeed = new WFeed(W.WType.WGroup, "secret_whisper",
                            "secret_whisper", "");
                    args.putParcelable("default_tagged_place", secretWhisperGroupFeed);
                    args.putString("source_feed_id", secretWhisperGroupFeed.getFeedId());
                    args.putBoolean("default_tagged_group", true);
                    // The bundle marks the source as a home-tab card and sets the group as the
                    // default tag.
                    EventBus.post("add_whisper_create_fragment", null, args);
                }
            }
        });

        addView(divider);
    }

}
