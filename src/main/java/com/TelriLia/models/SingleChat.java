package com.TelriLia.models;

/**
 * One chat message, a row of ChatHandler's table. uid is the row id.
 */
public class SingleChat {
	public int uid;
	public String packetId, userId, thread_id, from_id, to_id, user_name, message, msg_type,
			media_file, localpath, date;
	public int is_read, is_sent, is_offline, is_delete;
}
