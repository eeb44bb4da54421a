/*
 * Records that content appeared in a chat, with an optional appear time, under the topic con-view.
 * Two appear events are equal when their content ID and match ID agree, ignoring case. If that
 * comparison throws, the inherited equality is used instead.
 */
package com.drarino.appkit;

import android.view.View;

public class EmContentAppearEvent extends EmContentEvent {
	
	public EmContentAppearEvent(EmContent content, EmChat chat, View view) {
		this(content, chat, view, null);
	}
	
	public EmContentAppearEvent(EmContent content, EmChat chat, View view, Long appearTimeInMilliseconds) {
		super(content, chat, appearTimeInMilliseconds);
	}
	
	@Override
	String getTopic() {
		return "con-view";
	}
	
	String getEqualityIdentifier() {
		return _contentID + "-" + _matchID;
	}
	
	@Override
	public boolean equals(Object other) {
		try {
			if (other instanceof EmContentAppearEvent) {
				EmContentAppearEvent otherEvent = (EmContentAppearEvent)other;
				return getEqualityIdentifier().equalsIgnoreCase(otherEvent.getEqualityIdentifier());
			}
		} catch (Exception e) {
			// fall back to the default equality below
		}
		return super.equals(other);
	}

}
