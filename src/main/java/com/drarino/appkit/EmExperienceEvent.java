/*
 * Base of the experience open and close events. At construction it captures the experience ID, the
 * experience type and the service's app session ID, plus a creation timestamp in epoch
 * milliseconds. Gson writes these under short keys. Subclasses supply only the topic, and priority
 * is always Eventual.
 */
package com.drarino.appkit;

import com.drarino.appkit.enums.EmExperienceType;
import com.google.gson.annotations.SerializedName;

public abstract class EmExperienceEvent extends EmEvent {

    @SerializedName("ss")
    private String _appSessionID;

    @SerializedName("as")
    private Long _openTimestamp = System.currentTimeMillis();

    @SerializedName("ex")
    private String _experienceID;

    @SerializedName("et")
    private EmExperienceType _experienceType;


    public EmExperienceEvent(EmExperience experience) {
        _experienceID = experience.getExperienceID();
        _appSessionID = experience.getService().getAppSessionID();
        _experienceType = experience.getExperienceType();
    }

    @Override
    abstract String getTopic();

    @Override
    EmEventPriority getEventPriority() {
        return EmEventPriority.Eventual;
    }
}
