/*
 * Routes named string events to listeners registered under that exact name, using static state
 * shared by the whole process. Callers register a Subscriber under a name with subscribe and drop
 * it with unsubscribe, unsubscribeFromAll or removeSubscribers. Every publish, post and send
 * overload funnels into dispatchEvent, which passes null for any value or bundle the overload does
 * not take. dispatchEvent calls each registered Subscriber's event method synchronously on the
 * caller's thread, in registration order. The nested EventNames class holds the string constants
 * used as event names.
 */
package sh.whisper.event;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class EventBus {
    /**
     * Tag for every log line and for the crash-log breadcrumb written by dispatchEvent.
     */
    private final static String TAG = "EventBus";

    /**
     * Maps an event name to its subscribers in registration order. Lookup uses String equality, so
     * publisher and subscriber must use identical strings. A name's list is created on its first
     * subscribe. It stays in the map, possibly empty, after its last subscriber unsubscribes; only
     * removeSubscribers deletes the entry. Each list is copy-on-write, so a dispatch iterates a
     * snapshot and can't be disturbed by subscriptions changing during the loop.
     */
    private static HashMap<String, CopyOnWriteArrayList<Subscriber>> subscribers = new HashMap<>();

    /**
     * Sends an event with no value and no bundle; subscribers receive null for both.
     */
    public static void publishEvent(String eventName){
        dispatchEvent(eventName, null, null);
    }

    /**
     * Sends an event with a string payload and a null bundle.
     */
    public static void publishEventWithValue(String eventName, String eventValue){
        dispatchEvent(eventName, eventValue, null);
    }

    // publish, post and send are the names most callers use for the same dispatch.
    public static void publish(String eventName){
        dispatchEvent(eventName, null, null);
    }

    /**
     * Same dispatch as publishEventWithValue.
     */
    public static void publish(String eventName, String eventValue){
        dispatchEvent(eventName, eventValue, null);
    }

    /**
     * Only the three-argument overloads of publish, post and send, and dispatchEvent itself, can
     * pass a Bundle through to subscribers.
     */
    public static void publish(String eventName, String eventValue, Bundle notificationBundle){
        dispatchEvent(eventName, eventValue, notificationBundle);
    }

    /**
     * Same dispatch as publishEvent(eventName).
     */
    public static void post(String eventName){
        dispatchEvent(eventName, null, null);
    }

    public static void post(String eventName, String eventValue){
        dispatchEvent(eventName, eventValue, null);
    }

    public static void post(String eventName, String eventValue, Bundle notificationBundle){
        dispatchEvent(eventName, eventValue, notificationBundle);
    }

    /**
     * send has no two-argument overload; to pass only a value, use a two-argument publish or post,
     * or publishEventWithValue.
     */
    public static void send(String eventName){
        dispatchEvent(eventName, null, null);
    }

    public static void send(String eventName, String eventValue, Bundle notificationBundle){
        dispatchEvent(eventName, eventValue, notificationBundle);
    }

    /**
     * Delivers the event to every subscriber registered under eventName, one after another, and
     * returns only after all of them have run. An exception thrown by a subscriber propagates to
     * the publisher, and the subscribers after it are not called for that dispatch. Publishing a
     * name with no subscribers is not an error; it only writes a log line.
     */
    public static void dispatchEvent(String eventName, String eventValue, Bundle notificationBundle) {
        // A null name skips the crash-log breadcrumb but still goes through the lookup below.
        // HashMap accepts a null key, so such an event reaches only subscribers that registered
        // under null.
        if(eventName != null) {
            sh.whisper.util.WUtil.logCrashlyticsMessage(TAG, "publish: " + eventName);
        }
        sh.whisper.util.Logger2.d(TAG, "Publishing event " + eventName + " with value " + eventValue);
        CopyOnWriteArrayList<Subscriber> subslist = subscribers.get(eventName);
        // Counts the callbacks made, so the empty case can be logged. It stays 0 both when the
        // name was never subscribed and when unsubscribes have emptied its list.
        int subsPublished = 0;
        if(subslist != null) {
            sh.whisper.util.Logger2.d(TAG, "Subscribers not null");
            // The copy-on-write iterator walks the list as it was when iteration began. A callback
            // that subscribes or unsubscribes for this same name therefore leaves this loop
            // unchanged; the change applies from the next dispatch.
            for (Iterator<Subscriber> iterator = subslist.iterator(); iterator.hasNext(); ) {
                Subscriber subs= iterator.next();
                sh.whisper.util.Logger2.d(TAG, "Notifying subscriber" + subs);
                // Every subscriber receives the same eventValue and notificationBundle objects. A
                // subscriber that modifies the bundle changes what later subscribers in this loop
                // see.
                subs.event(eventName, eventValue, notificationBundle);
                subsPublished++;
            }
        }

        if(subsPublished == 0){
            sh.whisper.util.Logger2.logMessage(TAG, "Published event, " + eventName + " has no subscribers");
            return;
        }
    }

    /**
     * Registers subs for eventType, creating the list on first use. Registration is idempotent
     * because contains compares with equals. Subscribing the same or an equal subscriber twice
     * leaves one entry, which is called once per dispatch.
     */
    public static void subscribe(String eventType, Subscriber subs) {
        sh.whisper.util.Logger2.d(TAG, "Subscriber for event " + eventType);
        CopyOnWriteArrayList<Subscriber> subslist = subscribers.get(eventType);
        if (subslist == null) {
            subslist = new CopyOnWriteArrayList<>();
            subscribers.put(eventType, subslist);
        }
        if (!subslist.contains(subs)) {
            sh.whisper.util.Logger2.d(TAG, "added subscriber" + subs);
            subslist.add(subs);
        }
    }

    /**
     * Removes subs from one event's list. Nothing happens if the name has no list or subs is not
     * in it, and the emptied list stays in the map.
     */
    public static void unsubscribe(String eventType, Subscriber subs) {
        sh.whisper.util.Logger2.d(TAG, "Unsubscribe for event " + eventType);
        CopyOnWriteArrayList<Subscriber> subslist = subscribers.get(eventType);
        if (subslist != null) {
            subslist.remove(subs);
        }
    }

    /**
     * Drops every subscriber for eventType at once by removing the map entry. Later publishes of
     * that name find no list and log the no-subscriber message until someone subscribes again,
     * which creates a fresh list.
     */
    public static void removeSubscribers(String eventType) {
        sh.whisper.util.Logger2.d(TAG, "Unsubscribe for event " + eventType);
        CopyOnWriteArrayList<Subscriber> subslist = subscribers.get(eventType);
        subscribers.remove(eventType);
    }

    /**
     * Removes subs from every list it appears in, so it receives no further events under any name.
     * Lists left empty remain as map entries.
     */
    public static void unsubscribeFromAll(Subscriber subs) {
        sh.whisper.util.Logger2.d(TAG, "Unsubscribe all subscriptions for subscriber " + subs);
        for (Iterator<CopyOnWriteArrayList<Subscriber>> iterator = subscribers.values().iterator(); iterator.hasNext(); ) {
            CopyOnWriteArrayList<Subscriber> subslist = iterator.next();
            if (subslist != null) {
                if (subslist.contains(subs)) {
                    subslist.remove(subs);
                }
            }
        }
    }

    /**
     * Event-name constants. They are compile-time constants, so they can be static members of this
     * non-static inner class and are read as EventBus.EventNames.x without an instance.
     * Subscribers match on the string value, not on the field name.
     */
    public class EventNames{
        public static final String msg_update = "msg_update";
        public static final String badge_notif_update = "badge_notif_update";
        public static final String pin_complete = "pin_complete";
        public static final String pin_cancel = "pin_cancel";
        public final static String pin_create = "pin_create";
        public final static String showpin = "showpin";
        /**
         * The value has no underscore, unlike the field name; code that writes the string directly
         * must use the value.
         */
        public static final String pin_failed = "pinfailed";
        public static final String uid_created = "uid_created";
        public static final String refreshed = "refreshed";
        public static final String refresh_location = "refresh_location";
        public static final String should_refresh = "should_refresh";
        public static final String refresh_mystuff = "refresh_mystuff";
        public static final String feed_changed = "feed_changed";
        public static final String tab_changed = "tab_changed";
        public static final String request_refresh_last_location = "request_refresh_last_location";
        public static final String add_message_fragment = "add_message_fragment";
        public static final String bulk_inbox_edit_open = "bulk_inbox_edit_open";
        public static final String bulk_inbox_edit_close = "bulk_inbox_edit_close";
        public static final String inbox_filter_canceled = "inbox_filter_canceled";

        public static final String discover_search_closed = "discover_search_closed";
        public static final String discover_search_typing = "discover_search_typing";
        public static final String discover_search_committed = "discover_search_committed";
        public static final String default_sliding_tabs_setup = "default_sliding_tabs_setup";
        public static final String on_back_pressed = "on_back_pressed";
        public static final String add_browser_fragment = "add_browser_fragment";
        public static final String add_single_whisper_browser_fragment = "add_single_whisper_browser_fragment";
        public static final String add_whisper_create_fragment = "add_whisper_create_fragment";
        public static final String add_new_chat_fragment = "add_new_chat_fragment";
        public static final String add_profile_fragment = "add_profile_fragment";
        public static final String profile_changed = "profile_changed";
        public static final String add_settings_fragment = "add_settings_fragment";
        public static final String browser_whisper_flagged = "browser_whisper_flagged";
        public static final String swap_gallery_fragment = "swap_gallery_fragment";
        public static final String swap_image_attachment_fragment = "swap_image_attachment_fragment";
        public static final String reply_created = "reply_created";
        public static final String add_discover_search_fragment = "add_discover_search_fragment";
        public static final String add_single_feed_view_fragment = "add_single_feed_view_fragment";
        public static final String add_if_not_active_single_feed_view_fragment = "add_if_not_active_single_feed_view_fragment";
        public static final String category_feed_opened = "category_feed_opened";
        public static final String browser_container_return_to_top = "browser_container_return_to_top";
        public static final String main_fragment_startup_complete = "main_fragment_startup_complete";
        public static final String wwebview_callback = "wwebview_callback";
        public static final String add_wwebview_fragment = "add_wwebview_fragment";
        public static final String add_wstorywebview_fragment = "add_wstorywebview_fragment";
        public static final String add_wshare_fragment = "add_wshare_fragment";
        public static final String swap_single_feed_fragment = "swap_single_feed_fragment";
        public static final String scroll_to_top = "scroll_to_top";
        public static final String open_location_settings = "open_location_settings";
        public static final String request_location_permission = "request_location_permission";
        public static final String refresh_inbox_tab = "refresh_inbox_tab";
        public static final String inbox_tab_open = "inbox_tab_open";
        public static final String activity_tab_open = "activity_tab_open";
        public static final String show_feed = "show_feed";
        public static final String refresh_feed = "refresh_feed";
        public static final String refresh_browser_whisper_data = "refresh_browser_whisper_data";
        public static final String refresh_activity_fragment = "refresh_activity_fragment";
        public static final String create_text_moved = "create_text_moved";
        public static final String create_text_touched = "create_text_touched";
        public static final String show_pin_forced = "show_pin_forced";
        public static final String show_sliding_tabs = "show_sliding_tabs";
        public static final String chat_blocked = "chat_blocked";
        public static final String feed_whisper_removed = "feed_whisper_removed";
        public static final String hide_bulk_edit_cells = "hide_bulk_edit_cells";
        public static final String show_bulk_edit_cells = "show_bulk_edit_cells";
        public static final String refresh_activity_my_counts = "refresh_activity_my_counts";
        public static final String refresh_user_feeds = "refresh_user_feeds";
        public static final String network_stack_started = "network_stack_started";
        public static final String refresh_nearby = "refresh_nearby";
        public static final String showing_no_location_change = "showing_no_location_change";
        public static final String add_school_search_fragment = "add_school_search_fragment";
        public static final String add_feed_search_results_fragment = "add_feed_search_results_fragment";
        public static final String add_all_featured_groups_fragment = "add_all_featured_groups_fragment";
        public static final String add_feed_create_fragment = "add_feed_create_fragment";
        public static final String add_invite_to_group_fragment = "add_invite_to_group_fragment";
        public static final String hide_empty_school_feed = "hide_empty_school_feed";
        public static final String received_new_message = "received_new_message";
        public static final String show_disabled_block_dialog = "show_disabled_block_dialog";
        public static final String show_disabled_rate_chat_dialog = "show_disabled_rate_chat_dialog";
        public static final String show_disabled_image_send_dialog = "show_disabled_image_send_dialog";
        public static final String language_changed = "language_changed";
        public static final String discover_opened = "discover_opened";
        public static final String add_story_fragment = "add_story_fragment";
        public static final String show_bottom_bar = "show_bottom_bar";
        public static final String hide_bottom_bar = "hide_bottom_bar";
        public static final String pop_back_stack = "pop_back_stack";
        public static final String succeed_rate_a_chat = "succeed_rate_a_chat";
        public static final String message_added = "message_added";
        public static final String message_updated = "message_updated";
        public static final String lock_viewpager_swiping = "lock_viewpager_swiping";
        public static final String unlock_viewpager_swiping = "unlock_viewpager_swiping";
        public static final String add_qr_feed_fragment = "add_qr_feed_fragment";
        public static final String swap_qr_feed_fragment = "swap_qr_feed_fragment";
        public static final String fragment_feed_lists_updated = "fragment_feed_lists_updated";
        public static final String feed_updated = "feed_updated";
        public static final String feed_subscription_status_changed = "feed_subscription_status_changed";
        public static final String feed_viewed = "feed_viewed";
        public static final String show_subscriptions_tab = "show_subscriptions_tab";
        public static final String tribe_image_loaded = "tribe_image_loaded";
        public static final String show_reply_to_join_group_tooltip = "show_reply_to_join_group_tooltip";
        /**
         * This value and the next are phrases containing spaces rather than copies of their field
         * names, so both sides must use the constant or the exact phrase.
         */
        public static final String subscriptions = "subscriptions fragment loaded";
        public static final String popular = "popular fragment loaded";
        public static final String feed_radio_button_unselect = "feed_radio_button_unselect";
        public static final String open_search = "open_search";
        public static final String pending_invitations_count_updated = "pending_invitations_count_updated";
        public static final String show_groups_tab_subscriptions = "show_groups_tab_subscriptions";
        public static final String show_groups_tab_feed = "show_groups_tab_feed";
        public static final String forgot_pin = "forgot_pin";
        public static final String contacts_selection_change = "contacts_selection_change";
        public static final String show_in_app_message_notification = "show_in_app_message_notification";
        public static final String stop_unlock_school_toast_handler = "stop_unlock_school_toast_handler";
        public static final String dynamic_animation_load_ready = "dynamic_animation_load_ready";
        public static final String stop_create_button_animation = "stop_create_button_animation";
        public static final String open_browser_overflow_popup_menu = "open_browser_overflow_popup_menu";
        public static final String keyboard_visibility_changed = "keyboard_visibility_changed";
        public static final String chat_visibility_changed = "chat_visibility_changed";

        public static final String heartbeat_new_session = "heartbeat_new_session";
        public static final String user_interaction = "user_interaction";
        public static final String permission_granted = "permission_granted";
        public static final String permission_denied = "permission_denied";
    }
}
