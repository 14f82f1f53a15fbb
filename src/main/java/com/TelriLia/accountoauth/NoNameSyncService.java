/*
 * Bound service that gives the sync framework the binder of one sync adapter, which the first
 * onCreate creates and later instances share through a static field.
 */
package com.TelriLia.accountoauth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class NoNameSyncService extends Service {
	private static final String TAG = "NoNameSyncService";
	private static final Object sSyncAdapterLock = new Object();
	private static NoNameSyncAdapter sSyncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service created");
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new NoNameSyncAdapter(getApplicationContext(),
						true);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Service destroyed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Relies on onCreate having run first, which Android does before any bind.
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
