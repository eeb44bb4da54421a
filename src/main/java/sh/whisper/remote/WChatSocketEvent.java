/*
 * Decodes one event JSON object from the chat socket into a type and the few fields the socket
 * handler needs. The payload is whichever entry the nested event object lists last, and its xmlns
 * string selects the type. Parsing errors are reported and logged, not thrown, so the caller
 * always gets an object; fields not reached stay at their defaults, null or false.
 */
package sh.whisper.remote;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.SessionManager;
import sh.whisper.util.Logger2;

public class WChatSocketEvent {

    public enum WEventType {
        WEventType_Unknown,
        WEventType_ReplayStart,
        WEventType_ReplayStop,
        WEventType_MessageTheirs,
        WEventType_MessageMine,
        WEventType_StatusDelivered,
        WEventType_StatusRead,
        WEventType_Ban,
        WEventType_PushCredentials
    }

    public String eventId;
    public WEventType type;
    public String token;
    public String clientId;
    public JSONObject payload;
    public boolean fromReplay;
    public boolean favorite;

    public WChatSocketEvent(JSONObject event) {
        try {
            // The event id is read first, so it is set even when later lookups fail.
            eventId = event.getJSONObject("tigertext_api").getString("event_id");

            String eventName;
            JSONArray eventNames = event.getJSONObject("tigertext_api").getJSONObject("event").names();
            // Only the last key's value is used; with keys a and b, the payload is the value of b.
            String lastEventName = (String)eventNames.get(eventNames.length()-1);
            payload = event.getJSONObject("tigertext_api").getJSONObject("event").getJSONObject(lastEventName);
            eventName = payload.getString("xmlns");

            Logger2.debug("WChatSocketEvent", "eventName: " + eventName);

            if (eventName.equals("tigertext:iq:client_advisory")) {
                String advisory = payload.getJSONObject("advisory").getString("name");
                Logger2.debug("WChatSocketEvent", "advisory:" + advisory);
                // Any advisory name other than replay_start is taken as replay stop.
                type = advisory.equals("replay_start") ? WEventType.WEventType_ReplayStart: WEventType.WEventType_ReplayStop;
            }

            else if (eventName.equals("tigertext:iq:group:message")) {
                // A message is mine when its sender token equals this session's token; its client
                // id, group token and favorite flag, false if absent, are kept.
                if (payload.getString("sender_token").equals(SessionManager.ttToken))
                    type = WEventType.WEventType_MessageMine;
                else
                    type = WEventType.WEventType_MessageTheirs;

                clientId = payload.getString("client_id");
                token = payload.getString("group_token");
                favorite = payload.optBoolean("favorite", false);
            }

            else if (eventName.equals("tigertext:iq:group:message:status")) {
                // Only the exact status Read maps to a read receipt; every other status counts as
                // delivered.
                if (payload.getString("status").equals("Read"))
                    type = WEventType.WEventType_StatusRead;
                else
                    type = WEventType.WEventType_StatusDelivered;

                clientId = payload.getString("client_id");
            }

            else if (eventName.equals("tigertext:iq:friends")) {
                type = WEventType.WEventType_Ban;
                token = payload.getJSONObject("friend").getString("token");
            }

            else if (eventName.equals("tigertext:iq:push:credentials")) {
                type = WEventType.WEventType_PushCredentials;
            }

            else
                type = WEventType.WEventType_Unknown;

        }

        catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Logger2.error("WChatSocketEvent", "exc: " + ex);
        }

    }
}
