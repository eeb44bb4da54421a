package com.drarino.appkit;

import com.drarino.appkit.enums.EmContentType;
import com.drarino.appkit.enums.EmExperienceType;
import com.google.gson.annotations.SerializedName;

/**
 * Defines an EmContentEvent which is a type of
 * {@link EmEvent} used to report a user's actions associated with a piece of &#8220;content&#8221; within an app.
 * <p>Extending this abstract subclass defines specific events that consumers of the SDK can record.
 * See: {@link EmContentSelectEvent} and {@link EmContentShareEvent}.</p>
 *
 *  <p>Member variables are populated from the supplied {@link EmContent} and {@link EmChat} instances and the
 *  {@link EmService} of the content. See {@link #EmContentEvent(EmContent, EmChat)}</p>
 */
public abstract class EmContentEvent extends EmEvent {

    /*
     * System-generated timestamp.
     */
    @SerializedName("as") protected long _systemTimestamp;

    /*
     * App-supplied timestamp.
     */
    @SerializedName("asa") protected Long _appSuppliedTimestamp;

    /*
     * Content type.
     */
    @SerializedName("ct") private EmContentType _contentType;

    /*
     * The content ID of the content object.
     */
    @SerializedName("co") protected String _contentID;

    /*
     * The seg ID of the content object.
     */
    @SerializedName("sg") protected String _segID;

    /*
     * The data class ID of the content object.
     */
    @SerializedName("dc") protected String _dataClassID;

    /*
     * The content group ID of the content object.
     */
    @SerializedName("cg") protected String _contentGroupID;

    /*
     * The plaset ID of the content object.
     */
    @SerializedName("pi") protected String _plasetID;

    /*
     * The GPS ID of the content object.
     */
    @SerializedName("ps") protected String _gpsID;

    /*
     * The client ID of the content object.
     */
    @SerializedName("cl") protected String _clientID;

    /*
     * An optional value of the content object.
     */
    @SerializedName("cd") private String _cd;

    /*
     * An optional value of the content object.
     */
    @SerializedName("xd") private String _xd;

    /*
     * The experience ID.
     */
    @SerializedName("ex") protected String _experienceID;

    /*
     * The experience type.
     */
    @SerializedName("et") protected EmExperienceType _experienceType;

    /*
     * The model ID.
     */
    @SerializedName("mo") protected String _modelID;

    /*
     * The match ID of the matched content.
     */
    @SerializedName("ma") protected String _matchID;

    /*
     * The trigger ID of a given match.
     */
    @SerializedName("tr") protected String _triggerID;

    /*
     * The XPLA ID of a given match.
     */
    @SerializedName("xp") protected String _xplaID;

    /*
     * The transaction ID of the matched content, if any.
     */
    @SerializedName("tx") protected String _transactionID;

    /*
     * The campaign ID of the matched content, if any.
     */
    @SerializedName("ca") protected String _campaignID;

    /*
     * The advertiser ID of the matched content, if any.
     */
    @SerializedName("av") protected String _advertiserID;

    /*
     * The ad ID of the matched content, if any.
     */
    @SerializedName("ad") protected String _adID;

    /*
     * The unique ID of a chat conversation.
     */
    @SerializedName("ch") protected String _chatID;

    /*
     * The number of chat participants in the conversation.
     */
    @SerializedName("cp") protected Integer _numChatParticipants;

    /*
     * The app session ID supplied by the {@link EmService} of the content.
     */
    @SerializedName("ss") protected String _appSessionID;

    /**
     * Constructor that also takes a timestamp supplied by the app.
     * @param content The {@link EmContent} instance associated with the event.
     * @param chat The {@link EmChat} instance associated with the event.
     * @param appSuppliedTimestamp Timestamp supplied by the app, may be null.
     */
    public EmContentEvent(EmContent content, EmChat chat, Long appSuppliedTimestamp) {

        // The system time is always recorded; the app-supplied time is kept beside it, not in
        // place of it, and stays null when none is given.
        _systemTimestamp = System.currentTimeMillis();
        _appSuppliedTimestamp = appSuppliedTimestamp;
        // With a null content every field but the two timestamps and the geo point stays unset,
        // and the chat is ignored too, even when it is not null.
        if (content != null) {
            EmMatch match = content.getMatch();
            EmService service = content.getService();
            EmModel model = null;
            EmTransaction brandedTransaction = null;
            EmExperience experience = null;

            // The match leads to the model, the branded transaction and, through the model, the
            // experience; any missing link leaves the fields that depend on it null.
            if (match != null) {
                model = match.getModel();
                brandedTransaction = match.getBrandedTransaction();
                if (model != null) {
                    experience = model.getExperience();
                }
            }

            // These content fields are copied as returned, so null getters give null fields in the
            // serialized event.
            _contentType = content.getContentType();
            _contentID = content.getContentID();
            _segID = content.getSegID();
            _dataClassID = content.getDataClassID();
            _contentGroupID = content.getContentGroupID();
            _plasetID = content.getPlasetID();
            _gpsID = content.getGpsID();
            _clientID = content.getClientID();
            _cd = content.getCd();
            _xd = content.getXd();

            if (experience != null) {
                _experienceID = experience.getExperienceID();
                _experienceType = experience.getExperienceType();
            }
            if (model != null) {
                _modelID = model.getModelID();
            }
            if (match != null) {
                _matchID = match.getMatchID();
                _triggerID = match.getTriggerID();
                _xplaID = match.getXplaID();
            }

            if (brandedTransaction != null) {
                _transactionID = brandedTransaction.getTransactionID();
                _campaignID = brandedTransaction.getCampaignID();
                _advertiserID = brandedTransaction.getAdvertiserID();
                _adID = brandedTransaction.getAdID();
            }

            // A null chat leaves the chat ID and participant count null, which keeps them apart
            // from a conversation that has zero participants.
            if (chat != null) {
                _chatID = chat.getChatID();
                _numChatParticipants = chat.getNumberOfParticipants();
            }

            if (service != null) {
                _appSessionID = service.getAppSessionID();
            }
        }
    }

    /**
     * Constructor that takes as arguments the {@link EmContent} instance associated with a consumer&#8217;s
     * {@link EmContentEvent} as well as the {@link EmChat} instance.
     * @param content The {@link EmContent} instance associated with the event.
     * @param chat The {@link EmChat} instance associated with the event.
     */
    public EmContentEvent(EmContent content, EmChat chat) {
        // A null app timestamp means only the system timestamp is reported.
        this(content, chat, null);
    }

    /**
     * Every content event is queued for later sending; subclasses inherit this priority unless
     * they override it.
     */
    @Override
    EmEventPriority getEventPriority() {
        return EmEventPriority.Eventual;
    }

    /**
     * Gets the unique content identifier associated with the event.
     * @return The unique content identifier.
     */
    String getContentID() {
        return _contentID;
    }

    /**
     * Gets the advertiser ID associated with the event.
     * @return The advertiser ID.
     */
    String getAdvertiserID() {
        return _advertiserID;
    }

    /**
     * Gets the ad ID associated with the event.
     * @return The ad ID.
     */
    String getAdID() {
        return _adID;
    }

    /**
     * Gets the transaction ID associated with the event.
     * @return The transaction ID.
     */
    String getTransactionID() {
        return _transactionID;
    }

    /**
     * Gets the campaign ID associated with the event.
     * @return The campaign ID.
     */
    String getCampaignID() {
        return _campaignID;
    }

    /**
     * Gets the match ID associated with the event.
     * @return The match ID.
     */
    String getMatchID() {
        return _matchID;
    }

}
