/*
 * Callback for each model an experience stores; it runs on the main looper, or directly if posting
 * fails.
 */
package com.drarino.appkit;

public interface EmExperienceListener {
    void onModelChanged(EmExperience experience, EmModel model);
}
