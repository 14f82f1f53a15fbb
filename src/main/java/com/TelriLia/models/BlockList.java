package com.TelriLia.models;

/**
 * One entry of the server's block list: fromId blocked toId in threadId.
 */
public class BlockList {
	public String fromId, toId, threadId;
}
