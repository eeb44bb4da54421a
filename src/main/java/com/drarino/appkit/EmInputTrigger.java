/*
 * Immutable value holding a trigger key, whether its time condition matched, and the raw
 * time-trigger text; it is built within the package only.
 */
package com.drarino.appkit;

public class EmInputTrigger {

    private String _triggerKey;
    private boolean _timeMatches = false;
    private String _unparsedTimeTrigger;

    EmInputTrigger(String tk, boolean timeMatches, String unparsedTrigger) {
        _triggerKey = tk;
        _timeMatches = timeMatches;
        _unparsedTimeTrigger = unparsedTrigger;
    }

    public String getTriggerKey() {
        return _triggerKey;
    }

    public boolean doesTimeMatch() {
        return _timeMatches;
    }

    public String getUnparsedTimeTrigger() {
        return _unparsedTimeTrigger;
    }

    @Override
    public String toString() {
        // Joins the three fields with colons; for example "k", true, null gives "k:true:null".
        return _triggerKey + ":" + _timeMatches + ":" + _unparsedTimeTrigger;
    }
}
