package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides methods for firing tracking events returned when the user selects/views a piece of content, for example.
 * <em>Reminder</em>! EmEvent is a base class that is used to build specific events like those documented in
 * {@link EmContentEvent}.
 */
public abstract class EmEvent extends EmJsonObject {

    /*
     * Serialized-name to field maps per event class.
     */
    private static Map<Class, Map<Object, Field>> reflectedFields;

    /*
     * Header rows (serialized names) per event class.
     */
    private static Map<Class, List<Object>> headerRows;

    /*
     * The geo point of the service as CSV, taken when the event is created.
     */
    @SerializedName("gp") public String _geoPoint;

    /*
     * Static constructor.
     */
    static {
        // These caches are plain HashMaps shared by all event instances, and nothing here
        // synchronizes access to them.
        reflectedFields = new HashMap<Class, Map<Object, Field>>();
        EmEvent.headerRows = new HashMap<Class, List<Object>>();
    }

    /**
     * Initialize the GeoPoint for the event at creation time.  Referencing from EmService at runtime assures latest known GeoPoint value.
     */
    public EmEvent() {
        // Reference out the GeoPoint from EmService.
        EmService emService = EmKit.getInstance().getService();
        // getGeoPoint is checked for null before getCsv is called, so a missing service or a
        // missing geo point gives a null "gp" field.
        this._geoPoint = (emService == null || emService.getGeoPoint() == null) ? null : emService.getGeoPoint().getCsv();
    }

    /**
     * Gets the stream type of the event.
     * @return The stream type for piece of content.
     */
    EmStream.EmStreamType getStreamType() {
        return EmStream.EmStreamType.DEV_APP;
    }

    /**
     * Populates the header row by way of reflective fields.
     * @return The processed header row as a List of Objects.
     */
    List<Object> getPostHeaderRow() {
        if (!EmEvent.headerRows.containsKey(getClass())) {
            Map<Object, Field> reflectionMap = new HashMap<Object, Field>();
            // The field map is stored before the walk begins and then filled in place, so
            // getPostDataRow finds it once the header is cached.
            EmEvent.reflectedFields.put(this.getClass(), reflectionMap);

            Class<?> clazz = this.getClass();
            List<Object> retVal = new ArrayList<Object>();
            // The walk goes from the subclass up to its ancestors, so header order follows class
            // depth, and within one class it follows the order of getDeclaredFields.
            while (clazz != null && clazz != Object.class) {
                for (Field field : clazz.getDeclaredFields()) {
                    field.setAccessible(true);
                    SerializedName serializedNameAnnotation = field.getAnnotation(SerializedName.class);

                    if (serializedNameAnnotation != null) {
                        // When two fields share a serialized name, the map keeps the superclass
                        // field, while the header lists the name twice.
                        reflectionMap.put(serializedNameAnnotation.value(), field);
                        retVal.add(serializedNameAnnotation.value());
                    }
                }

                clazz = clazz.getSuperclass();
            }

            EmEvent.headerRows.put(this.getClass(), retVal);
        }

        return EmEvent.headerRows.get(this.getClass());
    }

    /**
     * Populates the data row by way of reflective fields.
     * @return The processed data row as a List of Objects.
     */
    List<Object> getPostDataRow() {
        List<Object> dataRow = new ArrayList<Object>();

        List<Object> headerRow = this.getPostHeaderRow();
        Map<Object, Field> reflectionMap = EmEvent.reflectedFields.get(this.getClass());

        for (Object headerField : headerRow) {
            // Each header name is looked up in the map, so when two fields share a name, both
            // columns take the value of the field kept in the map.
            Field field = reflectionMap.get(headerField);

            try {
                // A field that cannot be read is skipped, which shifts every later value one
                // column left against the header.
                dataRow.add(field.get(this));
            } catch (Exception e) {
                // If a field cannot be read, skip it and move on.
            }
        }

        return dataRow;
    }

    /**
     * The stream topic of the event.
     * @return The stream topic.
     */
    abstract String getTopic();

    /**
     * The priority of the event.
     * <ul>
     *     <li>Immediate &ndash; immediate priority event</li>
     *     <li>Eventual &ndash; eventual priority event</li>
     *     <li>Never &ndash; the event is never processed</li>
     * </ul>
     * @return The priority of the event.
     */
    abstract EmEventPriority getEventPriority();

    /**
     * Enumerates the priority of an event to determine if we need to process it immediately, later, or not at all.
     */
    enum EmEventPriority {
        Immediate,
        Eventual,
        Never
    }

}
