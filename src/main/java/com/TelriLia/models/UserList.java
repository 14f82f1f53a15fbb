package com.TelriLia.models;

import java.io.Serializable;

/**
 * A chat partner: an entry of the chat list, or a member picked from the contacts. Passed to
 * ChatActivity as the "object" extra.
 */
public class UserList implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid, firstName, phoneNo, threadId, isBlock, isBlockMe;
}
