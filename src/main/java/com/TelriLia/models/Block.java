package com.TelriLia.models;

/**
 * Block flags of one thread: blocked by this user, and blocking this user.
 */
public class Block {
	public String thrId, isBlock, isBlockMe;
}
