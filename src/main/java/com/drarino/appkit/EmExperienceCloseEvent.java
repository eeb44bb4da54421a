/*
 * Experience-close event carrying the base experience fields under the topic exp-close.
 */
package com.drarino.appkit;

public class EmExperienceCloseEvent extends EmExperienceEvent {
    public EmExperienceCloseEvent(EmExperience experience) {
        super(experience);
    }

    @Override
    String getTopic() {
        return "exp-close";
    }
}
