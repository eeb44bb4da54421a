package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

/**
 * Defines an EmContentShareEvent which
 * is used tally the number of times a user shares a piece of {@link EmContent}.
 * <p>Note that this class is a subclass of {@link EmContentEvent} and may be instantiated with or without the optional
 *  time stamp parameter. Please see the documentation for {@link EmContentEvent} for
 *  details on associated constructors for information regarding optional parameters.</p>
 */
public class EmContentShareEvent extends EmContentEvent {

    /*
     * The number of times the content was shared.
     */
    @SerializedName("ac") private Integer _shareCount;

    /**
     * Default constructor which populates an EmContentShareEvent from an {@link EmContent} instance
     * and an {@link EmChat} instance, followed by the share count. See the documentation for
     * the equivalent constructor {@link EmContentEvent#EmContentEvent(EmContent, EmChat)}.
     * @param content The {@link EmContent} instance associated with this share event.
     * @param chat The {@link EmChat} instance associated with this share event.
     * @param shareCount The numerical value associated with the number of times the content was shared.
     */
    public EmContentShareEvent(EmContent content, EmChat chat, int shareCount) {
        // The share count is stored after the super call, so the fields from content and chat are
        // filled in first.
        super(content, chat);
        // The int is boxed into an Integer, so this field is never null after construction.
        this._shareCount = shareCount;
    }

    /**
     * Constructor that also takes a timestamp supplied by the app.
     * @param content The {@link EmContent} instance associated with this share event.
     * @param chat The {@link EmChat} instance associated with this share event.
     * @param shareCount The numerical value associated with the number of times the content was shared.
     * @param appSuppliedTimestamp Timestamp supplied by the app, may be null.
     */
    public EmContentShareEvent(EmContent content, EmChat chat, int shareCount, Long appSuppliedTimestamp) {
        super(content, chat, appSuppliedTimestamp);
        this._shareCount = shareCount;
    }

    /**
     * Returns the stream topic of the EmContentShareEvent.
     * @return The topic for a given stream.
     */
    @Override
    String getTopic() {
        return "con-share";
    }

    /**
     * Gets the number of times the content was shared.
     * @return The number of times the content was shared.
     */
    int getShareCount() {
        // Unboxing is safe here because both constructors always set the count.
        return _shareCount;
    }
}
