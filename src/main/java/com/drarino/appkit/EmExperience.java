/*
 * Represents one input surface that turns text changes into models of matched content and hands
 * each model to its listeners. The constructor registers the instance with the service.
 * openExperience and closeExperience log events through EmKit. processEvent takes text-change
 * events and has processTextChangedEvent build a model from the service's cached plaset data, or
 * reuse the current one. storeAndReportModelToListeners then keeps that model in a small map and
 * posts it to listeners on the main looper. The content-type and trigger-type filters decide which
 * content is attached and which trigger types may match.
 */
package com.drarino.appkit;

import android.os.Handler;
import android.os.Looper;

import com.drarino.appkit.enums.EmContentType;
import com.drarino.appkit.enums.EmExperienceType;
import com.drarino.appkit.enums.EmTriggerType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmExperience {

    private EmService _service;
    private EmExperienceType _experienceType;
    private String _experienceID;
    private List<EmContentType> _contentTypes;
    private List<EmTriggerType> _triggerTypes;
    /**
     * Models keyed by model ID; once it holds more than 10, storeAndReportModelToListeners cuts it
     * back to the current model before adding the new one.
     */
    private Map<String, EmModel> _models;
    /**
     * ID of the last stored model; processTextChangedEvent reuses that model in place when the
     * matched xpla set has not changed.
     */
    private String _currentModelID;
    /**
     * Listeners are notified through a copy of this list, so a listener may add or remove
     * listeners inside its callback.
     */
    private List<EmExperienceListener> _listeners;

    EmExperience(EmExperienceType experienceType, EmService service) {
        // A 10-character ID, each character drawn from 36 digits and uppercase letters.
        _experienceID = EmGuid.generateGuid(10);
        _contentTypes = getDefaultContentTypes();
        _triggerTypes = getDefaultTriggerTypes();
        _models = new HashMap<String, EmModel>();
        _listeners = new ArrayList<EmExperienceListener>();
        _experienceType = experienceType;
        _service = service;
        // Runs last, so the service receives an object whose fields are all set.
        _service.storeExperience(this);
    }

    private List<EmTriggerType> getDefaultTriggerTypes() {
        // The default filter is every enum constant, in a fixed-size list backed by a fresh
        // values() array.
        return Arrays.asList(EmTriggerType.values());
    }

    private List<EmContentType> getDefaultContentTypes() {
        return Arrays.asList(EmContentType.values());
    }

    /**
     * Sets the type of content this experience should return.  By default all content types are returned.
     *
     * @param contentType One of the possible EmContentTypes indicating the content type desired.
     */
    public void setContentType(EmContentType contentType) {
        if (contentType == null) {
            _contentTypes = getDefaultContentTypes();
        } else {
            // Wraps the value in a one-element array so single and multi setters share one path;
            // null resets the filter to all types.
            setContentTypes(new EmContentType[] {contentType});
        }
    }

    /**
     * Sets the type of content this experience should return.  By default all content types are returned.
     *
     * @param contentTypes Values indicating the content types desired.
     */
    public void setContentTypes(EmContentType[] contentTypes) {
        if (contentTypes == null) {
            _contentTypes = getDefaultContentTypes();
        } else {
            // Arrays.asList is backed by the caller's array, so later writes to that array change
            // the filter.
            _contentTypes = Arrays.asList(contentTypes);
        }
    }

    /**
     * Sets the type of app trigger to use.  By default all trigger types are used.
     *
     * @param triggerType One of the possible EmTriggerTypes indicating the trigger type desired.
     */
    public void setTriggerType(EmTriggerType triggerType) {
        if (triggerType == null) {
            _triggerTypes = getDefaultTriggerTypes();
        } else {
            setTriggerTypes(new EmTriggerType[] {triggerType});
        }
    }

    /**
     * Sets the type of app triggers to use.  By default all trigger types are used.
     *
     * @param triggerTypes Values indicating the trigger types desired.
     */
    public void setTriggerTypes(EmTriggerType[] triggerTypes) {
        if (triggerTypes == null) {
            _triggerTypes = getDefaultTriggerTypes();
        } else {
            // As with content types, the list is backed by the caller's array.
            _triggerTypes = Arrays.asList(triggerTypes);
        }
    }

    /**
     * This method should be called whenever the value of the user-input text field is changed.
     * @param text The value of the text field (or a given word segment or phrase)
     */
    public void textChanged(String text) {
        // Does not change this experience's state; the text goes to the shared EmKit instance.
        EmKit.getInstance().textChanged(text);
    }

    /**
     * Indicates that this experience is open and may need to respond to new inputs.
     * Each call logs an experience-open event.
     * This call should be made at the same time you show its containing user view.
     */
    public void openExperience() {
        // The open event turns the content types into CSV when it is built, so set content types
        // before opening for the logged value to match.
        EmEvent experienceOpenEvent = new EmExperienceOpenEvent(this);
        EmKit.getInstance().logEvent(experienceOpenEvent);
    }

    /**
     * Indicates that this experience is closed and no longer needs to respond to any new inputs.
     * Each call logs an experience-close event.
     * This call should be made at the same time you hide its containing user view.
     */
    public void closeExperience() {
        EmEvent experienceCloseEvent = new EmExperienceCloseEvent(this);
        EmKit.getInstance().logEvent(experienceCloseEvent);
    }

    EmService getService() {
        return _service;
    }

    public EmExperienceType getExperienceType() {
        return _experienceType;
    }

    public List<EmContentType> getContentTypes() {
        return _contentTypes;
    }

    public String getExperienceID() {
        return _experienceID;
    }

    /**
     * Adds an experience listener that will receive model-changed callbacks.
     * @param listener the listener to add
     */
    public void addExperienceListener(EmExperienceListener listener) {
        _listeners.add(listener);
    }

    /**
     * Removes an experience listener.
     * @param listener the listener to remove
     */
    public void removeExperienceListener(EmExperienceListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Only text-change events are handled, and others are ignored. A null model (no plaset data)
     * is dropped by storeAndReportModelToListeners. Any exception is logged and not rethrown.
     */
    void processEvent(EmEvent event) {
        try {
            if (event instanceof EmTextChangeEvent) {
                EmTextChangeEvent textChangeEvent = (EmTextChangeEvent)event;
                // create analysis
                EmModel model = processTextChangedEvent(textChangeEvent);
                storeAndReportModelToListeners(model);
            }
        } catch (Exception ex) {
            EmService.log(ex);
        }
    }

    /**
     * Returns null without cached plaset data. Returns the current model, with its tokens
     * refreshed if needed, when the matched xpla IDs are unchanged. Otherwise builds a new model.
     */
    EmModel processTextChangedEvent(EmTextChangeEvent event) {
        String text = event.getText();
        EmService.PlasetCachedData plasetData = _service.getPlasetData();
        if (plasetData == null) {
            return null;
        }
        EmModel model;
        // Null becomes empty, then it is lowercased and trimmed for the banned-word check only;
        // token matching below is given the event itself.
        text = (text == null ? "" : text).toLowerCase().trim();
        boolean hasBannedWords = _service.containsBannedWord(text);

        // tokenize text
        List<EmAnalyzerToken> allTokens = new ArrayList<EmAnalyzerToken>();
        Set<String> xplaIDs = new HashSet<String>();
        Map<String, List<EmService.PlasetTriggerSetMember>> triggerSets = new HashMap<String, List<EmService.PlasetTriggerSetMember>>();
        // Triggers with no set members are skipped and never enter triggerSets, so matches below
        // can come only from triggers that have members.
        for (String triggerID : plasetData.triggers.keySet()) {
            EmService.PlasetTrigger trigger = plasetData.triggers.get(triggerID);
            List<EmService.PlasetTriggerSetMember> setMembers = plasetData.triggerSets.get(trigger.triggerID);
            if (setMembers == null) {
                continue;
            }
            triggerSets.put(trigger.triggerID, setMembers);

            // skip triggers with branded xplas when the text has banned words
            List<String> xplasToCheck = new ArrayList<String>();
            boolean hasBrandedXpla = false;
            // Stops early once both a banned word and a branded member are seen; the partial xpla
            // list doesn't matter because that trigger is then skipped.
            for (EmService.PlasetTriggerSetMember trigMember : setMembers) {
                xplasToCheck.add(trigMember.xplaID);
                hasBrandedXpla = hasBrandedXpla || trigMember.isBranded();
                if (hasBannedWords && hasBrandedXpla) {
                    break;
                }
            }
            // With a banned word present, a trigger with even one branded member is dropped
            // entirely.
            if (hasBannedWords && hasBrandedXpla) {
                continue;
            }
            List<EmAnalyzerToken> tokens = trigger.getMatchingTokensForEvent(event, _triggerTypes);
            // A trigger's xpla IDs count only when it yields at least one token, so xplaIDs holds
            // the xplas reachable from matched triggers.
            if (tokens != null && !tokens.isEmpty()) {
                xplaIDs.addAll(xplasToCheck);
                allTokens.addAll(tokens);
            }
        }

        // Reuse path: if the current model's match xpla IDs equal the new set (order ignored), the
        // same model and ID are returned. Only its tokens are replaced, and only when their
        // identity strings differ.
        if (_currentModelID != null && _models.containsKey(_currentModelID)) {
            model = _models.get(_currentModelID);
            // see if has the same xplas
            Set previousXplaIDs = model.getMatchXplaIDs();
            if (previousXplaIDs.equals(xplaIDs)) {
                List<EmAnalyzerToken> filteredTokens = filterToLongestTokens(allTokens);
                // see if tokens are same
                if (!hasSameAnalyzers(model, filteredTokens)) {
                    model.clearAnalyzerTokens();
                    model.addAnalyzerTokens(filteredTokens);
                }
                return model;
            }
        }

        // A fresh model; with no tokens it is returned empty and still becomes the current model
        // when stored.
        model = new EmModel(plasetData.plasetID, _service, this);
        if (allTokens.isEmpty()) {
            return model;
        }

        // sort descending
        Collections.sort(allTokens);
        // Sort, then reverse, gives descending natural order.
        Collections.reverse(allTokens);

        // only go through the trigger ids matched
        Set<String> triggerIDs = new HashSet<String>();
        for (EmAnalyzerToken token : allTokens) {
            triggerIDs.add(token.getTriggerID());
        }

        List<EmMatch> matches = new ArrayList<EmMatch>();
        Set<String> consideredTriggerSetMembers = new HashSet<String>();
        // Ranks start at 1 and rise only for kept matches, so kept matches are numbered 1, 2, 3…
        // across all triggers.
        int matchRank = 1;
        for (String triggerID : triggerIDs) {
            // A failure in one trigger is logged and the loop moves to the next trigger; matches
            // already added stay.
            try {
                if (!triggerSets.containsKey(triggerID)) {
                    continue;
                }
                List<EmService.PlasetTriggerSetMember> members = triggerSets.get(triggerID);
                for (EmService.PlasetTriggerSetMember triggerSetMember : members) {
                    // try to get a transaction from the member
                    EmTransaction brandedTransaction = null;
                    EmService.PlasetXpla xpla = plasetData.xplas.get(triggerSetMember.xplaID);
                    // Members whose xpla is absent from the cache produce nothing.
                    if (xpla != null) {
                        String adsID = xpla.adID;
                        if (adsID != null) {
                            EmService.PlasetAd brandedAd = plasetData.ads.get(adsID);
                            if (brandedAd != null) {
                                // A branded transaction exists only when the xpla has an ad ID and
                                // that ad is cached; otherwise it stays null.
                                brandedTransaction = new EmTransaction(triggerSetMember.transactionID, brandedAd.advertiserID, brandedAd.campaignID, adsID);
                            }
                        }
                        List<String> contentIDs = xpla.contentIDs;
                        // An xpla without content IDs is skipped before any match is built.
                        if (contentIDs == null || contentIDs.isEmpty()) {
                            continue;
                        }
                        EmMatch match = new EmMatch(model, getExperienceID(), triggerID, triggerSetMember.xplaID, triggerSetMember.serverScore, matchRank, brandedTransaction, _service);
                        int assetRank = 1;
                        for (String contentID : contentIDs) {
                            EmService.PlasetContent content = plasetData.content.get(contentID);
                            // && binds tighter than ||: skip if the content is missing, or if a
                            // filter exists and excludes its type.
                            if (content == null || _contentTypes != null && !_contentTypes.contains(content.contentType)) {
                                continue;
                            }
                            // assetRank rises only for kept contents. For example, content A
                            // without assets and then content B with assets gives B rank 1.
                            EmContent contentForModel = new EmContent(match, _service, content, xpla, assetRank, plasetData.plasetID, plasetData.gpsID);
                            List<String> assetIDs = content.assetIDs;
                            if (assetIDs == null || assetIDs.isEmpty()) {
                                continue;
                            }
                            for (String assetID : content.assetIDs) {
                                EmService.PlasetAsset contentAsset = plasetData.assets.get(assetID);
                                if (contentAsset != null) {
                                    contentForModel.addAsset(contentAsset);
                                }
                            }
                            // Content whose asset IDs all miss the cache is dropped.
                            if (!contentForModel.isEmpty()) {
                                match.addContent(contentForModel);
                                assetRank++;
                            }
                        }
                        if (!match.isEmpty()) {
                            matches.add(match);
                            // Despite its name, this set holds trigger IDs that produced at least
                            // one kept match.
                            consideredTriggerSetMembers.add(triggerID);
                            matchRank++;
                        }
                    }
                }
            } catch (Exception e) {
                EmService.log(e);
            }
        }

        // Keeps tokens only from triggers that produced a match, then cuts them to non-overlapping
        // ones.
        List<EmAnalyzerToken> consideredTokens = new ArrayList<EmAnalyzerToken>();
        for (EmAnalyzerToken token : allTokens) {
            if (consideredTriggerSetMembers.contains(token.getTriggerID())) {
                consideredTokens.add(token);
            }
        }
        consideredTokens = filterToLongestTokens(consideredTokens);

        Map<String, List<EmAnalyzerToken>> tokenMap = convertTokenListToMap(consideredTokens);

        // A match joins the model only if its trigger kept a token after overlap filtering; that
        // trigger's token list is added together with each such match.
        for (EmMatch match : matches) {
            if (tokenMap.containsKey(match.getTriggerID())) {
                model.addAnalyzerTokens(tokenMap.get(match.getTriggerID()));
                model.addMatch(match);
            }
        }
        model.sortTokens();
        return model;
    }

    /**
     * Compares the identity strings as sets, so order and duplicates are ignored.
     */
    private boolean hasSameAnalyzers(EmModel model, List<EmAnalyzerToken> filteredTokens) {
        boolean isSame;
        Set<String> existingIdents = new HashSet<String>();
        for (EmAnalyzerToken token : model.getAnalyzerTokens()) {
            existingIdents.add(token.getIdentString());
        }
        Set<String> foundIdents = new HashSet<String>();
        for (EmAnalyzerToken token: filteredTokens) {
            foundIdents.add(token.getIdentString());
        }
        isSame = foundIdents.equals(existingIdents);
        return isSame;
    }

    /**
     * Groups tokens by trigger ID and keeps input order within each list.
     */
    private Map<String, List<EmAnalyzerToken>> convertTokenListToMap(List<EmAnalyzerToken> tokens) {
        Map<String, List<EmAnalyzerToken>> map = new HashMap<String, List<EmAnalyzerToken>>();
        for (EmAnalyzerToken token : tokens) {
            String triggerID = token.getTriggerID();
            if (!map.containsKey(triggerID)) {
                map.put(triggerID, new ArrayList<EmAnalyzerToken>());
            }
            map.get(triggerID).add(token);
        }
        return map;
    }

    /**
     * Greedy pass: sorts the caller's list in place, descending, and keeps each token that
     * overlaps no token already kept. With tokens A, B, C in that order, where B overlaps A and C
     * overlaps neither, the result is A and C.
     */
    private static List<EmAnalyzerToken> filterToLongestTokens(List<EmAnalyzerToken> tokens) {
        List<EmAnalyzerToken> filteredTokens = new ArrayList<EmAnalyzerToken>();
        if (tokens == null || tokens.isEmpty()) {
            return filteredTokens;
        }
        Collections.sort(tokens);
        Collections.reverse(tokens);
        for (EmAnalyzerToken newToken : tokens) {
            if (filteredTokens.isEmpty()) {
                filteredTokens.add(newToken);
            } else {
                boolean foundConflictingToken = false;
                for (EmAnalyzerToken existingLongerToken : filteredTokens) {
                    if (newToken.overlapsToken(existingLongerToken)) {
                        foundConflictingToken = true;
                        break;
                    }
                }
                if (!foundConflictingToken) {
                    filteredTokens.add(newToken);
                }
            }
        }
        return filteredTokens;
    }

    private void storeAndReportModelToListeners(final EmModel model) {
        if (model != null) {
            // Trimming happens only when a current model exists. With 11 stored, a new model
            // leaves 2 entries: current and new. A reused model leaves 1.
            if (_models.size() > 10) {
                EmModel currentModel = _models.get(_currentModelID);
                if (currentModel != null) {
                    // clear out older models
                    _models.clear();
                    _models.put(_currentModelID, currentModel);
                }
            }
            // A reused model is put back under its own ID, so the map does not grow.
            _currentModelID = model.getModelID();
            _models.put(_currentModelID, model);

            // report the model on the ui thread
            try {
                // post runs the callback later on the main thread, even when called from it. If
                // creating or posting the Handler throws, listeners are called directly on the
                // current thread.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reportModelToListeners(model);
                    }
                });
            } catch (Exception ex) {
                reportModelToListeners(model);
            }
        }
    }

    private void reportModelToListeners(final EmModel model) {
        for (EmExperienceListener listener : new ArrayList<EmExperienceListener>(_listeners)) {
            listener.onModelChanged(this, model);
        }
    }
}
