/*
 * Records that a view stopped showing content, keeping only the view's hash code. The event uses
 * the topic con-disappear and has Never priority.
 */
package com.drarino.appkit;

import android.view.View;

public class EmContentDisappearEvent extends EmEvent {

	private Integer _viewHashCode;
	
	public EmContentDisappearEvent(View view) {
		_viewHashCode = view.hashCode();
	}
	
	Integer getViewHasCode() {
		return _viewHashCode;
	}

	@Override
	String getTopic() {
		return "con-disappear";
	}

	@Override
	EmEventPriority getEventPriority() {
		return EmEventPriority.Never;
	}
	
}
