package com.TelriLia.models;

import java.util.ArrayList;

/**
 * A contact shared in a chat, parsed from its JSON.
 */
public class PickContact {
	public String name;
	public ArrayList<String> phones, emails;
}
