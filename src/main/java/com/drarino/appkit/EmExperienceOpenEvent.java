/*
 * Experience-open event that adds the experience's content-type filter, flattened to CSV when the
 * event is built, to the base fields. Its topic is exp-open.
 */
package com.drarino.appkit;

import com.drarino.appkit.enums.EmContentType;
import com.google.gson.annotations.SerializedName;

public class EmExperienceOpenEvent extends EmExperienceEvent {

    @SerializedName("ct")
    private String _contentTypesCsv;

    public EmExperienceOpenEvent(EmExperience experience) {
        super(experience);
        _contentTypesCsv = EmContentType.getContentTypeCsv(experience.getContentTypes());
    }

    @Override
    String getTopic() {
        return "exp-open";
    }
}
