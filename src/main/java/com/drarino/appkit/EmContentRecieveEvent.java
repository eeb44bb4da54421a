package com.drarino.appkit;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Defines an EmContentRecieveEvent which is
 * used to tally the number of times a piece of content is received.
 */
public class EmContentRecieveEvent extends EmEvent {

    /*
     * The chat ID associated with the Content being received.
     */
    @SerializedName("ch") private String _chatID;

    /*
     * The number of chat participants in the Content's chat.
     */
    @SerializedName("cp") private Integer _numChatParticipants;

    /*
     * The URL of the Content being received.
     */
    @SerializedName("au") private String _assetUrl;

    /*
     * A BigDecimal timestamp of the event.
     */
    @SerializedName("as") private BigDecimal _timestamp;

    /**
     * The default constructor for EmContentRecieveEvent, using the current time as timestamp.
     * @param chat The EmChat object associated with the
     *             Content view.
     * @param assetUrl The URL of the Content being viewed.
     * @param adView The ad view displaying the Content.
     */
    public EmContentRecieveEvent(EmChat chat, String assetUrl, View adView) {
        this(chat, assetUrl, adView, System.currentTimeMillis());
    }

    /**
     * The constructor for EmContentRecieveEvent with an explicit timestamp.
     * @param chat The EmChat object associated with the
     *             Content view.
     * @param assetUrl The URL of the Content being viewed.
     * @param adView The ad view displaying the Content.
     * @param timeStamp The timestamp of the event.
     */
    public EmContentRecieveEvent(EmChat chat, String assetUrl, View adView, long timeStamp) {

        if (chat != null) {
            _chatID = chat.getChatID();
            _numChatParticipants = chat.getNumberOfParticipants();
        }

        _assetUrl = assetUrl;
        // The millisecond value is stored as a BigDecimal, so it serializes as a plain integer,
        // for example 1500000000000.
        _timestamp = new BigDecimal(timeStamp);
    }

    /**
     * Whether the Content URL is tagged with the current kit environment.
     * @return True if the Content is for the current environment.
     */
    boolean isForCurrentEnvironment() {
        // Asset URLs carry the environment's event URL parameter (see EmAsset). The comparison
        // ignores case on both sides.
        String envQuery = "env=" + EmKit.getKitEnvironment().getEventUrlParameter();
        // A null asset URL throws here, and getEventPriority calls this method, so the event needs
        // a URL before it is queued.
        return _assetUrl.toLowerCase().contains(envQuery.toLowerCase());
    }

    /**
     * The topic for this particular stream.
     * @return The stream topic.
     */
    @Override
    String getTopic() {
        return "con-receive";
    }

    /**
     * Events for the current environment are eventual; all others are never processed.
     * @return The associated {@link EmEventPriority}.
     */
    @Override
    EmEventPriority getEventPriority() {
        // Events tagged for another environment get the Never priority rather than being dropped
        // here.
        return isForCurrentEnvironment() ? EmEventPriority.Eventual : EmEventPriority.Never;
    }

    /**
     * Returns the URL of the Content being received.
     * @return The URL of the Content.
     */
    String getAssetUrl() {
        return _assetUrl;
    }

    /**
     * Two receive events are equal when their asset URLs match, ignoring case.
     */
    @Override
    public boolean equals(Object o) {
        // The try block catches the exception thrown when this event's URL is null; the call then
        // falls back to identity equality.
        try {
            if (o instanceof EmContentRecieveEvent) {
                // The queue uses equality to drop duplicates, so two receive events with the same
                // URL count once. hashCode is not overridden to match.
                return (getAssetUrl().equalsIgnoreCase(((EmContentRecieveEvent) o).getAssetUrl()));
            }
        }
        catch (Exception e) {

        }

        return super.equals(o);
    }

}
