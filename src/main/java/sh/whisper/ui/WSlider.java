/*
 * A slider that snaps a SeekBar to one of four evenly spaced bands, restyles the closer and
 * farther labels to match, and stores the snapped progress in preferences. The chosen band is kept
 * in a static field shared by every instance and read through getSelectedBand, and each change to
 * it publishes a refresh_nearby event. On creation the view applies the stored progress without
 * analytics, and each finished drag applies the new position with analytics.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import sh.whisper.R;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;

public class WSlider extends RelativeLayout {

	private SeekBar seekBar;
	private WTextView fartherText;
	private WTextView closerText;
    /**
     * Static, so all sliders share one band; it starts at 0 until a slider applies a progress.
     */
    private static int selectedBand = 0;

    public WSlider(Context context) {
        super(context);
        initView();
    }

    public WSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The views must be found before applyProgress runs at the end, because it reads seekBar and
     * the labels.
     */
    private void initView(){
        LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.w_slider, this);

        fartherText = (WTextView) findViewById(R.id.farther);
        closerText = (WTextView) findViewById(R.id.closer);
        seekBar = (SeekBar) findViewById(R.id.slider);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                applyProgress(progress, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

        });
        applyProgress(WhisperPreferences.getNearbySliderIndex(), false);

    }

    // Snaps the progress to the nearest of four bands and updates the labels
    private void applyProgress(int progress, boolean trackAnalyticsIfChanged) {
		// bandSize is a third of the maximum and band edges sit at half-band points; with a max of
		// 300, progress 0–50 snaps to 0, 51–150 to 100, 151–250 to 200 and 251–300 to 300.
		final int bandSize = seekBar.getMax() / 3;
		if(progress >= 0 && progress <= bandSize / 2){
			seekBar.setProgress(0);
            setBand(0);
            // Band 0 makes the closer label bold and purple, band 3 makes the farther label bold
            // and purple, and the middle bands keep both labels normal, moving the purple from
            // closer in band 1 to farther in band 2.
            if(closerText != null && fartherText != null){
                closerText.setStyle(WTextView.FontStyle.BOLD);
                fartherText.setStyle(WTextView.FontStyle.NORMAL);
                closerText.setTextColor(getResources().getColor(R.color.WPurple_v5));
                fartherText.setTextColor(getResources().getColor(R.color.WMediumGrey_v5));
            }
			// When requested, the band is sent to analytics each time it is applied, even if it is
			// unchanged.
			if (trackAnalyticsIfChanged)
			    WhisperAnalytics.trackNearbyDistanceChanged("0");
		}
		else if(progress > bandSize / 2 && progress <= bandSize + bandSize / 2){
			seekBar.setProgress(bandSize);
            setBand(1);
            if(closerText != null && fartherText != null){
                closerText.setStyle(WTextView.FontStyle.NORMAL);
                fartherText.setStyle(WTextView.FontStyle.NORMAL);
                closerText.setTextColor(getResources().getColor(R.color.WPurple_v5));
                fartherText.setTextColor(getResources().getColor(R.color.WMediumGrey_v5));
            }
			if (trackAnalyticsIfChanged)
			    WhisperAnalytics.trackNearbyDistanceChanged("1");
		}
		else if(progress > bandSize + bandSize / 2 && progress <= bandSize * 2 + bandSize / 2){
			seekBar.setProgress(bandSize * 2);
            setBand(2);
            if(closerText != null && fartherText != null){
                closerText.setStyle(WTextView.FontStyle.NORMAL);
                fartherText.setStyle(WTextView.FontStyle.NORMAL);
                closerText.setTextColor(getResources().getColor(R.color.WMediumGrey_v5));
                fartherText.setTextColor(getResources().getColor(R.color.WPurple_v5));
            }
			if (trackAnalyticsIfChanged)
			    WhisperAnalytics.trackNearbyDistanceChanged("2");
		}
		else if(progress > bandSize * 2 + bandSize / 2 && progress <= bandSize * 3){
			seekBar.setProgress(bandSize * 3);
            setBand(3);
            if(closerText != null && fartherText != null){
                closerText.setStyle(WTextView.FontStyle.NORMAL);
                fartherText.setStyle(WTextView.FontStyle.BOLD);
                closerText.setTextColor(getResources().getColor(R.color.WMediumGrey_v5));
                fartherText.setTextColor(getResources().getColor(R.color.WPurple_v5));
            }
			if (trackAnalyticsIfChanged)
			    WhisperAnalytics.trackNearbyDistanceChanged("3");
		}
		// Stores the snapped progress value, not the band number; initView reads it back on the
		// next creation.
		WhisperPreferences.setNearbySliderIndex(seekBar.getProgress());
	}

    public static int getSelectedBand() {
        return selectedBand;
    }

    /**
     * Publishes refresh_nearby only when the band actually changes, so applying the same band
     * again sends nothing.
     */
    private void setBand(int band){
        if(selectedBand != band){
            selectedBand = band;
            EventBus.publishEvent("refresh_nearby");
        }
    }
}
