package com.TelriLia.models;

/**
 * A row of the chat-hours table: messages in a row and the hour they started, per thread.
 */
public class ChatCount {
	public String toId, FromId, UserId, threadId, count, hours;
}
