/*
 * Background service that keeps the XMPP session alive for a logged-in user. Each start command
 * reloads the stored login into the XMPPUtils singleton, connects with a short retry chain, and
 * sets presence to available. It also starts two repeating timers on the main looper: one every 10
 * seconds that reconnects when the device is online and the session is not authenticated, and one
 * that sends queued offline messages, firing again 30 seconds after each send finishes. When
 * destroyed it stops the offline timer and starts itself again.
 */
package com.TelriLia.app;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.TelriLia.db.ChatHandler;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.utils.General;
import com.TelriLia.utils.Utils;
import com.TelriLia.utils.XMPPUtils;

import org.jivesoftware.smack.packet.Presence;

public class ChatService extends Service {

    private boolean IsLoggedin = false;
    private int id = 0;
    private String name, email, username, password;
    private ChatHandler sch;
    ContactHandler ch;
    private SharedPreferences prefs;
    private int ConnectionAttempt = 0;
    private Handler mReconnectHandler;
    /**
     * Delay in milliseconds between reconnect checks: 10000 ms, which is 10 s.
     */
    private long mReconnectTime = 10000;
    private Handler mOfflineHandler;
    /**
     * Delay in milliseconds before each offline-message pass: 30000 ms, which is 30 s.
     */
    private long mOfflineTime = 30000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Points the singleton at this service's context, replacing the application context that
        // BaseActivity set.
        XMPPUtils.INSTANCE.mContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("TelriLia_isLogedIn", false) == true) {
            Log.i("service", "start");
            String username = "nn_" + prefs.getString(General.pref_UserId, ""), password = prefs.getString(General.PREFS_MD5Password, "");
            XMPPUtils.INSTANCE.setLoginDetails(prefs.getString(General.pref_name, ""), prefs.getString(General.pref_Email, ""), username, password);
            ConnectionAttempt = 0;
            doLogin();
            scheduleReconnect();
            scheduleOfflineSend();
            XMPPUtils.INSTANCE.setPresence(new Presence(Presence.Type.available));

        }
        // START_STICKY asks the system to recreate the service after it is killed. A start with no
        // logged-in user still returns here without connecting.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("start", "false");
        if (this.mOfflineHandler != null) {
            this.mOfflineHandler.removeCallbacks(this.mOfflineRunnable);
        }
        // Starting the service again from onDestroy brings up a new instance right away.
        startService(new Intent(this, ChatService.class));
    }

    private final Runnable mReconnectRunnable = new Runnable() {
        public void run() {
            try {
                tryToConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void scheduleReconnect() {
        try {
            if (this.mReconnectHandler == null) {
                this.mReconnectHandler = new Handler(getMainLooper());
            }
            // Removing the pending post first keeps at most one reconnect queued, so repeated
            // start commands do not stack timers.
            this.mReconnectHandler.removeCallbacks(this.mReconnectRunnable);
            this.mReconnectHandler.postDelayed(this.mReconnectRunnable, this.mReconnectTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void tryToConnect() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Utils.isOnline(ChatService.this) && !XMPPUtils.INSTANCE.isXMPPAuthenticated()) {
                        XMPPUtils.INSTANCE.Connect();
                    }
                }
            }).start();
            // The next check is scheduled as soon as the thread starts, not when Connect finishes,
            // so checks stay about 10 s apart however long a connect takes.
            scheduleReconnect();
        } catch (Exception e) {
            e.printStackTrace();
            scheduleReconnect();
        }
    }

    private final Runnable mOfflineRunnable = new Runnable() {
        public void run() {
            try {
                tryToSendOfflineMessages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void scheduleOfflineSend() {
        try {
            if (this.mOfflineHandler == null) {
                this.mOfflineHandler = new Handler(getMainLooper());
            }
            this.mOfflineHandler.removeCallbacks(this.mOfflineRunnable);
            this.mOfflineHandler.postDelayed(this.mOfflineRunnable, this.mOfflineTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryToSendOfflineMessages() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Utils.isOnline(ChatService.this)) {
                        XMPPUtils.INSTANCE.sendOfflineMessges(ChatService.this);
                        XMPPUtils.INSTANCE.sendOfflineMessges(ChatService.this);
                    }
                    // Scheduled from the worker thread after the send pass, so the next pass
                    // starts 30 s after this one ends. Offline passes also continue while the
                    // device is offline.
                    scheduleOfflineSend();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            scheduleOfflineSend();
        }
    }

    private void doLogin() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (!XMPPUtils.INSTANCE.isXMPPAuthenticated()) {
                        XMPPUtils.INSTANCE.Connect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Same retry chain as in BaseActivity. With a server that keeps failing, the
                // counts run 1 to 6, giving up to six connect tries before the count resets to 0.
                ConnectionAttempt++;
                if (!XMPPUtils.INSTANCE.isXMPPConnected() && ConnectionAttempt <= 5) {
                    doLogin();
                } else {
                    ConnectionAttempt = 0;
                }
            }
        }).start();
    }
}
