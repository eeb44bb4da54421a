/*
 * Holds one model's state: a random ID, the service, plaset ID and experience it was built with,
 * plus a list of matches and a list of analyzer tokens. A token and a match belong together when
 * their trigger IDs are equal, ignoring case. Callers add matches and add, clear or refill tokens.
 * They can then look up the match or content for a token, the tokens for a match, or the token
 * that covers a text position. sortTokens orders tokens by descending end position, and that order
 * decides which token getTokenForPosition returns when several contain the same position.
 */
package com.drarino.appkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmModel {
    /**
     * Each new model gets its own generated ID, produced at field initialisation before the
     * constructor body runs.
     */
    private String _modelID = EmGuid.generateGuid(10);

    private EmService _service;
    private String _plasetID;
    private EmExperience _experience;

    private List<EmMatch> _matches = new ArrayList<>();
    private List<EmAnalyzerToken> _tokens = new ArrayList<>();


    // Constructors
    EmModel(String plasetID, EmService service, EmExperience experience){
        this._plasetID = plasetID;
        this._service = service;
        this._experience = experience;
    }

    // Lifecycle
    EmService getService(){
        return _service;
    }

    String getModelID(){
        return _modelID;
    }

    String getPlasetID(){
        return _plasetID;
    }


    // Experience
    public EmExperience getExperience(){
        return _experience;
    }


    // Match calls
    void addMatch(EmMatch match){
        _matches.add(match);
    }

    /**
     * A set, so matches that share an xpla ID yield that ID once.
     */
    Set<String> getMatchXplaIDs(){
        Set<String> xplaIDs = new HashSet<String>();
        for(EmMatch match : _matches){
            xplaIDs.add(match.getXplaID());
        }
        return xplaIDs;
    }

    /**
     * Returns the internal list itself, so callers see later additions.
     */
    public List<EmMatch> getMatches(){
        return _matches;
    }


    // Analyzer token calls
    public List<EmAnalyzerToken> getAnalyzerTokens(){
        return _tokens;
    }

    void clearAnalyzerTokens(){
        _tokens.clear();
    }

    void addAnalyzerToken(EmAnalyzerToken token){
        _tokens.add(token);
    }

    void addAnalyzerTokens(List<EmAnalyzerToken> tokens){
        _tokens.addAll(tokens);
    }


    // Tokens and matches
    public EmMatch getMatchForToken(EmAnalyzerToken token){
        if (token != null) {
            String triggerID = token.getTriggerID();
            for (EmMatch match : _matches) {
                if (match.getTriggerID().equalsIgnoreCase(triggerID)) {
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * Never returns null: with no matching match the caller gets a new empty list.
     */
    public List<EmContent> getContentForToken(EmAnalyzerToken token){
        EmMatch match = this.getMatchForToken(token);
        return match == null ? new ArrayList<EmContent>() : match.getContents();
    }

    /**
     * Collects every token whose trigger ID matches, keeping token list order; a null match gives
     * an empty list.
     */
    public List<EmAnalyzerToken> getAnalyzerTokensForMatch(EmMatch match){
        List<EmAnalyzerToken> tokens = new ArrayList<>();
        if(match != null) {
            for (EmAnalyzerToken token : _tokens) {
                if (match.getTriggerID().equalsIgnoreCase(token.getTriggerID())) {
                    tokens.add(token);
                }
            }
        }
        return tokens;
    }

    public boolean hasMatches(){
        return (_matches != null && !_matches.isEmpty());
    }

    /**
     * Scans in current list order, so after sortTokens the token with the largest end position
     * that contains the position wins.
     */
    public EmAnalyzerToken getTokenForPosition(int position){
        for (EmAnalyzerToken token : _tokens){
            if(token.containsPosition(position)){
                return token;
            }
        }
        return null;
    }

    void sortTokens(){
        // Descending by end position
        Collections.sort(_tokens,new Comparator<EmAnalyzerToken>() {
            @Override
            public int compare(EmAnalyzerToken first, EmAnalyzerToken second) {
                Integer firstEnd = new Integer(first.getEndPosition());
                Integer secondEnd  = new Integer(second.getEndPosition());
                // Arguments are reversed to sort descending: ends 5 and 9 give 9 first.
                return secondEnd.compareTo(firstEnd);
            }
        });
    }


}
