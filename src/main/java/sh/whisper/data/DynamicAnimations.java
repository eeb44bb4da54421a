/*
 * Keeps a static registry of animation settings taken from a server JSON response, keyed as
 * "viewName,id". setupDynamicAnimations reads only the create_button array and builds one
 * DynamicAnimation from each object. Each constructor parses sizes and positions and starts an
 * asynchronous fetch of the animation JSON. When the fetch succeeds,
 * "dynamic_animation_load_ready" is published with the view name and id, so listeners can then
 * call getDynamicAnimation and getAnimationJsonObject. The registry is never cleared: running
 * setup again with the same ids replaces those entries and keeps the rest.
 */
package sh.whisper.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.event.EventBus;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WRequestListener;
import sh.whisper.util.Logger2;

public class DynamicAnimations {
    public static final String DYNAMIC_ANIMATIONS       = "animations";
    public static final String VIEW_NAME                = "view_name";
    public static final String ANIMATION_ID             = "animation_id";

    public static final String TAG                      = "DynamicAnimations";
    public static final String ANIMATING_VIEW_CREATE_BUTTON = "create_button";
    /**
     * Keys are "viewName,animationId", for example "create_button,42". The map is static and has
     * no synchronization.
     */
    private static HashMap<String, DynamicAnimation> animationsById = new HashMap<>();

    /**
     * With no animation id, this scans for keys that start with viewName and keeps the last match
     * in HashMap iteration order. That order is unspecified, so with "create_button,a" and
     * "create_button,b" either may be returned. It returns null when nothing matches.
     */
    public static DynamicAnimation getDynamicAnimation(final String viewName, final String animationId) {
        DynamicAnimation animation;
        if (TextUtils.isEmpty(animationId)) {
            animation = null;
            for (String id: animationsById.keySet()) {
                if(id.startsWith(viewName)) {
                    animation = animationsById.get(id);
                }
            }
        } else {
            // An exact lookup, so viewName and animationId must match exactly what was used when
            // the entry was registered.
            animation = animationsById.get(viewName + "," + animationId);
        }
        return animation;
    }

    public static void setupDynamicAnimations(final JSONObject response) {
        try {
            // A null response or one without the create_button key leaves the existing entries as
            // they are.
            if (response == null || !response.has(ANIMATING_VIEW_CREATE_BUTTON)) {
                return;
            }

            JSONArray buttonAnimations = response.optJSONArray(ANIMATING_VIEW_CREATE_BUTTON);
            if (buttonAnimations == null) {
                return;
            }
            // Elements that are not objects are skipped. A JSONException from one malformed object
            // is caught outside the loop, so the elements after it are not registered.
            for (int i = 0; i < buttonAnimations.length(); i++) {
                JSONObject animation = buttonAnimations.optJSONObject(i);
                if (animation == null) {
                    continue;
                }

                // Construction already starts the network fetch, before the entry is put into the
                // map.
                DynamicAnimation dynamicAnimation = new DynamicAnimation(ANIMATING_VIEW_CREATE_BUTTON, animation);
                animationsById.put(ANIMATING_VIEW_CREATE_BUTTON + "," + dynamicAnimation.getId(), dynamicAnimation);
            }

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.e(TAG, "setupDynamicAnimations ex = " + e);
        }
    }

    public static class DynamicAnimation {
        private final String assetUrlKey              = "asset_url";
        private final String canvasSizeKey            = "canvas_size";
        private final String heightKey                = "height";
        private final String widthKey                 = "width";
        private final String elementPositionKey       = "element_position";
        private final String xKey                     = "x";
        private final String yKey                     = "y";
        private final String elementSizeKey           = "element_size";
        private final String idKey                    = "id";
        private final String killConditionsKey        = "kill_conditions";
        private final String loopCountKey             = "loop_count";
        private String assetUrl;
        private String id;
        private int elementWidth;
        private int elementHeight;
        private int canvasWidth;
        private int canvasHeight;
        private int elementPositionX;
        private int elementPositionY;
        private int loopCount;
        private String killConditions;
        private JSONObject animationJsonObject = null;

        private DynamicAnimation(String viewName, JSONObject dynamicAnimation) throws JSONException, NullPointerException {
            assetUrl = dynamicAnimation.getString(assetUrlKey).replaceFirst("http://", "");
            id = dynamicAnimation.getString(idKey);
            elementWidth = dynamicAnimation.getJSONObject(elementSizeKey).getInt(widthKey);
            elementHeight = dynamicAnimation.getJSONObject(elementSizeKey).getInt(heightKey);
            canvasWidth = dynamicAnimation.getJSONObject(canvasSizeKey).getInt(widthKey);
            canvasHeight = dynamicAnimation.getJSONObject(canvasSizeKey).getInt(heightKey);
            elementPositionX   = dynamicAnimation.getJSONObject(elementPositionKey).getInt(xKey);
            elementPositionY   = dynamicAnimation.getJSONObject(elementPositionKey).getInt(yKey);
            loopCount = dynamicAnimation.getInt(loopCountKey);
            // Kept as the array's JSON text. Nothing in this class reads it back.
            killConditions = dynamicAnimation.getJSONArray(killConditionsKey).toString();

            WRemote.remote().getAnimationJsonObjectFromUrl(assetUrl, new WRequestListener() {
                @Override
                public void onComplete(int requestId, boolean success, Bundle response) {
                    // A failed fetch is ignored without any event, and animationJsonObject stays
                    // null.
                    if (success) {
                        String json = response.getString("data");
                        try {
                            // Assigned before the event is published, so a listener reacting to
                            // the event finds the parsed object. Invalid JSON logs the error and
                            // publishes nothing.
                            animationJsonObject = new JSONObject(json);
                            Bundle params = new Bundle();
                            params.putString(VIEW_NAME, viewName);
                            params.putString(ANIMATION_ID, id);
                            EventBus.publish("dynamic_animation_load_ready", null, params);
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Logger2.e(TAG, "getAnimationJsonObjectFromUrl onComplete ex = " + e);
                        }
                    }
                }
            });
        }

        public String getId() {
            return id;
        }

        public int getElementWidth() {
            return elementWidth;
        }

        public int getElementHeight() {
            return elementHeight;
        }

        public int getCanvasWidth() {
            return canvasWidth;
        }

        public int getCanvasHeight() {
            return canvasHeight;
        }

        public int getElementPositionX() {
            return elementPositionX;
        }

        public int getElementPositionY() {
            return elementPositionY;
        }

        public int getLoopCount() {
            return loopCount;
        }

        public JSONObject getAnimationJsonObject() {
            return animationJsonObject;
        }
    }
}
