package com.TelriLia.utils;

import android.util.Log;

public class HandleException {

	/**
	 * Logs an exception that the caller has handled; print also writes its stack trace.
	 */
	public static void catchException(Exception e, Boolean print) {
		Log.e("HandleException", "" + e);
		if (print) {
			e.printStackTrace();
		}
	}
}
