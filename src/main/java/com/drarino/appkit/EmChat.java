/*
 * Holds a chat's ID and participant count, serialized by Gson as chat_id and num_participants. It
 * is passed into content events to describe the chat involved.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

public class EmChat {

	@SerializedName("chat_id")
	private String _chatID;
	@SerializedName("num_participants")
	private Integer _numParticipants;

	public EmChat(String chatID, Integer numberOfParticipants) {
		_chatID = chatID;
		_numParticipants = numberOfParticipants;
	}
	
	public String getChatID() {
		return _chatID;
	}
	
	public Integer getNumberOfParticipants() {
		return _numParticipants;
	}
	
}
