package com.TelriLia.utils;

/**
 * A server answer as Soap parsed it: error, or the result in o.
 */
public class ParsedResponse {
	public boolean error;
	public Object o;
}
