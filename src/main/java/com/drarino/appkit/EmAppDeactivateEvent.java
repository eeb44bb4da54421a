/*
 * Payload for the app-deactivate event, pairing the session ID with its creation time. It is
 * serialized under short Gson names and sent with immediate priority.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

class EmAppDeactivateEvent extends EmEvent {

	@SerializedName("as")
	Long activationTimeInMilliseconds = System.currentTimeMillis();
	@SerializedName("ss")
	private String _appSessionID;

	public EmAppDeactivateEvent(String appSessionID) {
		_appSessionID = appSessionID;
	}

	@Override
	String getTopic() {
		return "app-deactivate";
	}

	@Override
	EmEventPriority getEventPriority() {
		return EmEventPriority.Immediate;
	}
	
}
