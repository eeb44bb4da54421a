/*
 * Represents a matched span of text tied to a trigger. Each token holds a generated ID, the
 * trigger ID and type, the label, and a half-open range [start, end) whose end is the start plus
 * the label length. Tokens can be tested for overlap with each other, for covering a position and
 * for sharing a trigger. They sort by length, then by end position.
 */
package com.drarino.appkit;

import com.drarino.appkit.enums.EmTriggerType;

public class EmAnalyzerToken implements Comparable<EmAnalyzerToken> {

	private String _tokenID;
	private int _startPosition;
	private int _endPosition;
	private String _triggerID;
	private EmTriggerType _triggerType;
	private String _label;
	
	/**
	 * The end position is derived from the label, so a label of length 4 starting at 10 spans 10
	 * to 14. A null label throws NullPointerException here.
	 */
	EmAnalyzerToken(String triggerID, EmTriggerType triggerType, String label, int startPosition) {
		_tokenID = EmGuid.generateGuid(10);
		_startPosition = 0;
		_endPosition = 0;
		_triggerID = triggerID;
		_triggerType = triggerType;
		_label = label;
		_startPosition = startPosition;
		_endPosition = _startPosition + label.length();
	}
	
	public String getTokenID() {
		return _tokenID;
	}
	
	public int getStartPosition() {
		return _startPosition;
	}
	
	public int getEndPosition() {
		return _endPosition;
	}
	
	public String getLabel() {
		return _label;
	}
	
	String getTriggerID() {
		return _triggerID;
	}
	
	public EmTriggerType getTriggerType() {
		return _triggerType;
	}
	
	public int getLength() {
		return _endPosition - _startPosition;
	}
	
	/**
	 * Two ranges overlap when the span covering both is shorter than their summed lengths. For
	 * [0,5) and [3,8), 8 - 0 = 8 is less than 5 + 5 = 10, so true. For the adjacent ranges [0,5)
	 * and [5,8), 8 is not less than 8, so false.
	 */
	boolean overlapsToken(EmAnalyzerToken token) {
		int minPos = Math.min(_startPosition, token.getStartPosition());
		int maxPos = Math.max(_endPosition, token.getEndPosition());
		return maxPos - minPos < _endPosition - _startPosition + token.getEndPosition() - token.getStartPosition();
	}
	
	@Override
	public int compareTo(EmAnalyzerToken obj2) {
		// Shorter tokens sort first, and ties break on end position, so [2,5) sorts before [4,7).
		int objLengthComparison = new Integer(this.getLength()).compareTo(new Integer(obj2.getLength()));
        if (objLengthComparison == 0) {
        	return new Integer(_endPosition).compareTo(new Integer(obj2.getEndPosition()));
        }else
        	return objLengthComparison;
	}
	
    String getIdentString() {
    	return _triggerID + "-" + _startPosition + "-" + _endPosition;
    }
	
	/**
	 * The end is exclusive: a token spanning [10,14) contains 13 but not 14.
	 */
	public boolean containsPosition(int position) {
		return _startPosition <= position && _endPosition > position;
	}
	
	/**
	 * A null token throws inside the try and yields false instead of propagating.
	 */
	public boolean matchesTrigger(EmAnalyzerToken token) {
		try {
			return _triggerID.equals(token.getTriggerID());
		} catch (Exception e) {
			return false;
		}
	}
	
}
