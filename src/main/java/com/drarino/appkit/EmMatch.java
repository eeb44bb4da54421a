/*
 * One matched xpla for a trigger inside a model. It holds a random 16-character match ID, the
 * experience, trigger and xpla IDs, a server score, a rank, an optional branded transaction, and
 * contents added after construction. EmExperience builds a match, adds the contents whose assets
 * resolve, and keeps it only when non-empty.
 */
package com.drarino.appkit;

import java.util.ArrayList;
import java.util.List;

public class EmMatch {
    private String _matchID;
    private List<EmContent> _contents;
    private EmModel _model;
    private String _experienceID;
    private String _triggerID;
    private String _xplaID;
    private float _score;
    /**
     * 1-based position among the matches EmExperience kept while building the model.
     */
    private int _rank;
    /**
     * Null when the xpla has no cached ad.
     */
    private EmTransaction _brandedTransaction;
    private EmService _service;

    EmMatch(EmModel model, String experienceID, String triggerID, String xplaID, float score, int rank, EmTransaction brandedTransaction, EmService service) {
        _matchID = EmGuid.generateGuid();
        _contents = new ArrayList<EmContent>();
        _model = model;
        _experienceID = experienceID;
        _triggerID = triggerID;
        _xplaID = xplaID;
        _score = score;
        _rank = rank;
        _brandedTransaction = brandedTransaction;
        _service = service;
    }

    EmService getService() {
        return _service;
    }

    String getMatchID() {
        return _matchID;
    }
    EmModel getModel() {
        return _model;
    }
    String getExperienceID() {
        return _experienceID;
    }

    String getTriggerID() {
        return _triggerID;
    }

    String getXplaID() {
        return _xplaID;
    }

    public float getScore() {
        return _score;
    }

    public int getRank() {
        return _rank;
    }

    EmTransaction getBrandedTransaction() {
        return _brandedTransaction;
    }

    void addContent(EmContent content) {
        _contents.add(content);
    }

    boolean isEmpty() {
        // The list is created in the constructor, so this is true until addContent is first
        // called.
        return _contents == null || _contents.isEmpty();
    }

    /**
     * returns the list of contents in this match
     * @return the list of contents for this match object
     */
    public List<EmContent> getContents() {
        // Returns the live list, so callers' changes alter this match.
        return _contents;
    }
}
