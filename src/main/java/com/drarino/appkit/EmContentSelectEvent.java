package com.drarino.appkit;

/**
 * Defines an EmContentSelectEvent which is
 * used to tally the number of times a user views/selects a piece of {@link EmContent}.
 * <p>Note that this class is a subclass of {@link EmContentEvent} and may be instantiated with or without the optional
 *  time stamp parameter. Please see the documentation for {@link EmContentEvent} for
 *  details on associated constructors for information regarding optional parameters.</p>
 */
public class EmContentSelectEvent extends EmContentEvent {

    /**
     * Default constructor which populates an EmContentSelectEvent from an {@link EmContent} instance and an
     * {@link EmChat} instance. See the documentation of {@link EmContentEvent#EmContentEvent(EmContent, EmChat)}.
     * @param content The {@link EmContent} instance associated with &#8220;view&#8221; event.
     * @param chat The {@link EmChat} instance associated with &#8220;view&#8221; event.
     */
    public EmContentSelectEvent(EmContent content, EmChat chat) {
        // Passing null as the timestamp leaves only the system timestamp.
        this(content, chat, null);
    }

    /**
     * Constructor that takes as arguments the {@link EmContent} instance associated with a consumer&#8217;s
     * &#8220;view&#8221; event (the second argument being an instance of {@link EmChat}) and a timestamp
     * supplied by the app.
     * @param content The {@link EmContent} instance associated with &#8220;view&#8221; event.
     * @param chat The {@link EmChat} instance associated with &#8220;view&#8221; event.
     * @param appSuppliedTimestamp Timestamp supplied by the app, may be null.
     */
    public EmContentSelectEvent(EmContent content, EmChat chat, Long appSuppliedTimestamp) {
        // Every field is filled by the shared content event constructor; this class adds only its
        // topic.
        super(content, chat, appSuppliedTimestamp);
    }

    /**
     * Returns the stream topic of the {@link EmContentSelectEvent}.
     * @return The topic for a given stream.
     */
    @Override
    String getTopic() {
        // This topic names the stream this event is sent to.
        return "con-select";
    }
}
