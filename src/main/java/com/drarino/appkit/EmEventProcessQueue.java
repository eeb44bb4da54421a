package com.drarino.appkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Defines an EmEventProcessQueue which
 * holds delayed events and tracks events as <b>successful</b> or <b>failed</b>.
 */
public class EmEventProcessQueue {

    /*
     * Delayed &#8220;DevApp&#8221; events.
     */
    private List<EmEvent> _delayedDevAppEvents;

    /*
     * Delayed &#8220;KLog&#8221; events.
     */
    private List<EmEvent> _delayedKLogEvents;

    /*
     * Stores events tracking has already occurred on.
     */
    private List<EmEvent> _successfulEvents;

    /*
     * Stores failed attempts on events to be tracked.
     */
    private List<EmEvent> _failedEvents;

    /*
     * The maximum number of events kept in the successful and failed lists.
     */
    private static final int MAX_ATTEMPTED_SIZE = 100;

    /**
     * Default constructor. Creates the synchronized event lists.
     */
    public EmEventProcessQueue() {
        // Each list gets its own lock. Iterating one still needs a synchronized block on that
        // list.
        _delayedDevAppEvents = Collections.synchronizedList(new ArrayList<EmEvent>());
        _delayedKLogEvents = Collections.synchronizedList(new ArrayList<EmEvent>());
        _successfulEvents = Collections.synchronizedList(new ArrayList<EmEvent>());
        _failedEvents = Collections.synchronizedList(new ArrayList<EmEvent>());
    }

    /**
     * Gets any currently queued events (either &#8220;DevApp&#8221; or &#8220;KLog&#8221;) and clears the queue to
     * allow for incoming new events.
     *
     * @return The currently-queued events.
     */
    List<EmEvent> getAndClearedDelayedEvents(EmStream.EmStreamType streamType) {
        if (streamType == EmStream.EmStreamType.DEV_APP) {
            return getAndClearEvents(_delayedDevAppEvents);
        } else if (streamType == EmStream.EmStreamType.K_LOG) {
            return getAndClearEvents(_delayedKLogEvents);
        }
        // Stream types other than DevApp and KLog have no queue, so they get an empty list.
        return new ArrayList<EmEvent>();
    }

    /**
     * Copies all events of a given event list and clears it.
     *
     * @param eventList The event list.
     * @return A copy of the events in the list.
     */
    private List<EmEvent> getAndClearEvents(List<EmEvent> eventList) {
        List<EmEvent> retList = new ArrayList<EmEvent>();
        // The copy and the clear happen under one lock, so an event added at the same time cannot
        // be lost between them.
        synchronized (eventList) {
            for (EmEvent event : eventList) {
                retList.add(event);
            }
            eventList.clear();
            return retList;
        }
    }

    /**
     * Queues an event marked as <em>delayed</em> as a &#8220;DevApp&#8221; or &#8220;KLog&#8221;
     * type of event.
     * @param event The delayed event to queue.
     */
    void queueDelayedEvent(EmEvent event) {
        if (event.getStreamType() == EmStream.EmStreamType.DEV_APP) {
            //add to _delayedDevAppEvents
            queueEvent(event, _delayedDevAppEvents);
        } else if (event.getStreamType() == EmStream.EmStreamType.K_LOG) {
            //add to _delayedKlogEvents
            queueEvent(event, _delayedKLogEvents);
        }

    }

    /**
     * Adds an event to a delayed list unless it already succeeded or is already queued.
     * @param event The event to add.
     * @param delayedEvents A queue of delayed events.
     */
    private void queueEvent(EmEvent event, List<EmEvent> delayedEvents) {
        // Events that already succeeded are not queued again. Equality decides this, so receive
        // events with the same URL match.
        synchronized (_successfulEvents) {
            if (_successfulEvents.contains(event)) {
                return;
            }
        }

        synchronized (delayedEvents) {
            if (!delayedEvents.contains(event)) {
                delayedEvents.add(event);
            }
        }
    }

    /**
     * Adds processed and tallied events to a list.
     * @param events A list of processed and tallied events.
     */
    void addSuccessfulEvents(List<EmEvent> events) {
        addEventsToListAndLimitSize(_successfulEvents, events);

    }

    /**
     * Adds events pegged as failures to a list.
     * @param events A list of events pegged as failures.
     */
    void addFailedEvents(List<EmEvent> events) {
        addEventsToListAndLimitSize(_failedEvents, events);

    }

    /**
     * Adds processed &#8220;successfully tallied&#8221; or &#8220;failure&#8221; events to a list.
     * @param listToAdd The type of list to add the event to.
     * @param events The events to add.
     */
    private void addEventsToListAndLimitSize(List<EmEvent> listToAdd, List<EmEvent> events) {
        // A null or empty list leaves the list as it is.
        if (events == null || events.isEmpty()) {
            return;
        }

        synchronized (listToAdd) {
            for (EmEvent event : events) {
                if (!listToAdd.contains(event)) {
                    listToAdd.add(event);
                }
            }

            // Trimming runs under the same lock, so the list never stays above 100 once the add
            // finishes.
            limitSize(listToAdd);
        }
    }

    /**
     * Limits the size of an event list to the max for {@link EmEventProcessQueue}, dropping the oldest events.
     * @param list The list to monitor and resize based on the max.
     */
    private void limitSize(List<EmEvent> list) {
        while (list.size() > MAX_ATTEMPTED_SIZE) {
            // The oldest entries are removed first; adding 5 events to a list of 100 drops the
            // first 5.
            list.remove(0);
        }
    }


}
