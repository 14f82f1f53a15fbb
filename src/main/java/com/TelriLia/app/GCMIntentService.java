/*
 * Handles push messages and registration events for the app's push service. onMessage reads the
 * message kind from the "NT" extra and then raises a notification, forwards the event as a
 * broadcast, updates block flags through ContactHandler or brings the chat connection back up.
 * Chat and task notices go through CreateChatNotification, which relies on prefs already being
 * loaded by onMessage. Reconnection runs in doLogin, a chain of background threads that share the
 * ConnectionAttempt counter, and registration results are saved in default preferences and
 * reported to GCMRegistrar.
 */
package com.TelriLia.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.TelriLia.db.ChatHandler;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.SingleChat;
import com.TelriLia.utils.General;
import com.TelriLia.utils.Utils;
import com.TelriLia.utils.XMPPUtils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	/**
	 * Loaded at the start of each onMessage; CreateChatNotification reads it, so that method must
	 * only run after the load.
	 */
	private SharedPreferences prefs;
/**
 * Counts the tries of the current doLogin chain; set to 0 before a chain starts and again when it
 * ends.
 */
private int ConnectionAttempt=0;
	public GCMIntentService() {
		// The base class registers for push messages from this sender id.
		super("YOUR_GCM_SENDER_ID");
	}

	
	
	@Override
	protected void onError(Context context, String errorId) {
		// Registration errors are only logged; nothing is retried here.
		Log.i(TAG, "Received error: "+ errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		
		// Any extra may be absent and read as null; which ones a kind uses is decided by the
		// branches below.
		String notificationtype = intent.getStringExtra("NT");
		String ThreadId = intent.getStringExtra("thread_id");
		String alert = intent.getStringExtra("m");
		String msgid = intent.getStringExtra("msg_id");
		String taskid = intent.getStringExtra("task_id");
		String toId = intent.getStringExtra("to_id");
		String fromId = intent.getStringExtra("from_id");
		String username = intent.getStringExtra("name");
		String message = intent.getStringExtra("message");
		String taskstatus = intent.getStringExtra("status");
		
		// Each branch tests a distinct kind, so their order does not matter; a missing or unknown
		// kind reaches only the final log line.
		if ((notificationtype != null) && notificationtype.equals("1")) {

			CreateChatNotification(context, toId, fromId, alert, msgid,
					notificationtype,ThreadId);
		}else if(notificationtype!=null && notificationtype.equals("2")){
			
			// Kind "2" raises no notice; screens listening for CHAT_SENT learn of it through this
			// broadcast.
			Intent int_tochat = new Intent("com.teranor.br.CHAT_SENT");
			int_tochat.putExtra("toId", toId);
			int_tochat.putExtra("thrId", ThreadId);
			context.sendBroadcast(int_tochat);
		}else if (notificationtype != null && notificationtype.equals("4")) {
			ContactHandler ch = new ContactHandler(context);
			// Kind "4" sets both block flags stored for ThreadId to "1" and tells listeners with
			// block_me set to "1".
			ch.UpdateUserBlockListMe(ThreadId, "1");
			ch.UpdateUserBlockMe(ThreadId, "1");
			Intent int_tochat = new Intent("com.teranor.TelriLia.Block");
			int_tochat.putExtra("toId", toId);
			int_tochat.putExtra("thrId", ThreadId);
			int_tochat.putExtra("block_me", "1");
			context.sendBroadcast(int_tochat);

		} else if (notificationtype != null && notificationtype.equals("5")) {
			ContactHandler ch = new ContactHandler(context);
			// Same as kind "4", with both flags cleared to "0".
			ch.UpdateUserBlockListMe(ThreadId, "0");
			ch.UpdateUserBlockMe(ThreadId, "0");
			Intent int_tochat = new Intent("com.teranor.TelriLia.Block");
			int_tochat.putExtra("toId", toId);
			int_tochat.putExtra("thrId", ThreadId);
			int_tochat.putExtra("block_me", "0");
			context.sendBroadcast(int_tochat);

		}else if(notificationtype!=null && notificationtype.equals("3")){
			// Kind "3" acts only while the stored login flag is true.
			if(prefs.getBoolean("TelriLia_isLogedIn", false))
			{
				// If ChatService is not running, an alarm set to the current time starts it at
				// once, waking the device if needed; otherwise the existing connection is
				// re-established in place.
				if(!Utils.isServiceRunning(GCMIntentService.this, ChatService.class)){
					Intent myIntent = new Intent(GCMIntentService.this, ChatService.class);
					PendingIntent pendingIntent = PendingIntent.getService(GCMIntentService.this, 0, myIntent, 0);
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), pendingIntent);
			    }else{
					// The chat login name is "nn_" followed by the stored user id, e.g. user 42
					// logs in as "nn_42".
					String nn_username = "nn_" + prefs.getString(General.pref_UserId, "");
					String password = prefs.getString(General.PREFS_MD5Password, "");
					XMPPUtils.INSTANCE.setLoginDetails(prefs.getString(General.pref_name, ""), prefs.getString(General.pref_Email, ""), nn_username, password);
					// Resetting the counter gives the new chain its full number of tries.
					ConnectionAttempt=0;
					doLogin();
				}
			}
		}else if(notificationtype!=null && notificationtype.equals("14")){
			
			// Kinds 14, 15 and 97 map their extras onto CreateChatNotification differently: the
			// text shown is message for 14 and 15 but the user name for 97, and 97 and 15 pass
			// status where 14 passes the message id.
			CreateChatNotification(context, taskid, username, message, msgid,notificationtype,"");
		} else if(notificationtype!=null && notificationtype.equals("97")) {
			CreateChatNotification(context, taskid, username, username, taskstatus,notificationtype,"");
		}else if(notificationtype!=null && notificationtype.equals("15")){
			
			CreateChatNotification(context, taskid, username, message, taskstatus,notificationtype,"");
		}else if("99".equals(notificationtype))
		{
			// Kind "99" carries its own phoneNo extra and is shown only when logged in and when
			// the sender is not the current user.
			String phoneNo=intent.getStringExtra("phoneNo");
			Log.e(getClass().getName(), fromId +":"+phoneNo+">>"+message);
			if((prefs.getBoolean("TelriLia_isLogedIn", false)) && !(prefs.getString(General.pref_UserId, "").equals(fromId))){
				// A fixed id, so each new kind-99 notice replaces the one before instead of
				// stacking.
				int mNotificationId = 153;

				// Builds the notification and issues it.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("TelriLia")
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(message))
						.setContentText(message);
				// Creates an explicit intent for an Activity in your app
				Intent notificationIntent = new Intent(context,
						ChatActivity.class);
				notificationIntent.putExtra("phoneNo", phoneNo);
				notificationIntent.putExtra("user_id", fromId);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The newer notice's extras replace the older one's, as the notice on screen does.
				PendingIntent pendingIntent = PendingIntent
						.getActivity(context, 0, notificationIntent,
								PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pendingIntent);

				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				/* Build the notification */
				Notification notification = mBuilder.build();

				// Auto-cancel removes the notice once the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				/* Now notify the Notification Manager */
				mNotifyMgr.notify(mNotificationId, notification);
				// A failure to play the sound is printed and leaves the notice already posted in
				// place.
				try {
					Uri notificationSound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					RingtoneManager.getRingtone(context, notificationSound)
							.play();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("PrintDetail:", "get notification");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// Leaves the retry decision to the base class.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the id is stored before the registration is marked as
		// done on the server.
		sp.edit().putString("_user_gcm_registration_id", registrationId)
				.commit();

		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "unregistered = " + registrationId);

		// Only the registered flag is cleared; the id saved under "_user_gcm_registration_id"
		// stays in preferences.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}


	 /**
	  * Counts calls to CreateChatNotification; a task notice uses it as its notification id.
	  */
	 public static int	id=0;
	/**
	 * Builds the notice for a chat or task event. For kind "1" it either notifies and records an
	 * unread chat entry, or only broadcasts when the thread is the one open now. Kind "2" does
	 * nothing, and every other kind posts a task notice. nt must not be null; onMessage passes a
	 * kind it has already checked.
	 */
	private void CreateChatNotification(Context context, String toId,
			String FromId, String alert, String mid, String nt, String thrId) {

		// Incremented on every call, chat calls included; e.g. starting from 0, a task, a chat and
		// a task event in turn give the two task notices ids 1 and 3.
		id=id+1;
		if (nt.equals("1")) {
			
				// notify only when the chat thread is not the one currently open
				if (thrId != null && !General.ThrId.equals(thrId)){
					// The message id doubles as the notification id, so mid must be a decimal
					// integer or Integer.valueOf throws; two messages with the same id replace
					// each other's notice.
					int mNotificationId = Integer.valueOf(mid);

					// Builds the notification and issues it.
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							this).setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle("TelriLia")
							.setStyle(new NotificationCompat.BigTextStyle().bigText("NoName New chat"))
							   .setContentText("TelriLia New chat");
							   
							
					
					// Creates an explicit intent for an Activity in your app
					Intent notificationIntent = new Intent(context,
							ChatActivity.class);
					notificationIntent.putExtra("from_id", FromId);
					notificationIntent.putExtra("thrId", thrId);
					// Single-top with clear-top reuses a ChatActivity already on top instead of
					// stacking a second one.
					notificationIntent
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// The notification id as request code keeps each message's extras apart.
					PendingIntent pendingIntent = PendingIntent
							.getActivity(context, mNotificationId, notificationIntent,
									PendingIntent.FLAG_ONE_SHOT);
					mBuilder.setContentIntent(pendingIntent);

					NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

					/* Build the notification */
					Notification notification = mBuilder.build();

					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					/* Now notify the Notification Manager */
					mNotifyMgr.notify(mNotificationId, notification);
					// Stores an entry with is_read 0 for this thread, sender and recipient, owned
					// by the current user id, before asking listeners to refresh the count.
					ChatHandler gc = new ChatHandler(context);
					SingleChat g = new SingleChat();
					g.thread_id = thrId;
					g.is_read = 0;
					g.from_id = FromId;
					g.to_id = toId;
					g.userId = prefs.getString(General.pref_UserId, "");
					gc.addGroupChat(g);

					ContactHandler ch = new ContactHandler(context);
					// The sender's status is updated only when ContactHandler already lists them
					// for this thread.
					if (ch.is_user_inlist(thrId, FromId) > 0) {
						ch.UpdateUserStatus(FromId, thrId);
					}
					Intent i = new Intent("com.teranor.TelriLia.TASK_CHAT_COUNT");
					context.sendBroadcast(i);

					try {
						Uri notificationSound = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						RingtoneManager.getRingtone(context, notificationSound)
								.play();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// Reached when thrId is null or is the thread open now; no notice is shown and
					// listeners receive the message through this broadcast.
					Intent int_tochat = new Intent("com.teranor.br.TASK_MESSAGE_RECEIVE");
					int_tochat.putExtra("FromId", FromId);
					int_tochat.putExtra("thrId", thrId);
					context.sendBroadcast(int_tochat);
				}
			
		} else if (nt.equals("2")) {
			
		} else {
			// Task notices (14, 15 and 97) show their text and open the app. They are tagged
			// "task", so their ids do not clash with the message ids of chat notifications.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("TelriLia")
					.setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
					.setContentText(alert);
			// Request code 0 and no flags, so every task notice shares one PendingIntent that
			// opens RegistrationActivity with no extras.
			mBuilder.setContentIntent(PendingIntent.getActivity(context, 0,
					new Intent(context, RegistrationActivity.class), 0));
			Notification notification = mBuilder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.notify("task", id, notification);
		}
	}
	
	
	

	/**
	 * Tries to reconnect the chat service on a new thread, checks XMPPUtils after each try and
	 * starts another thread while still not connected. The tries follow each other with no delay.
	 */
	private void doLogin(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Connect is called only while not authenticated; an exception is printed and
					// still counts as a try.
					if(!XMPPUtils.INSTANCE.isXMPPAuthenticated()){
						XMPPUtils.INSTANCE.Connect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ConnectionAttempt++;
				// retry until connected, at most 5 attempts
				if(XMPPUtils.INSTANCE.isXMPPConnected() || ConnectionAttempt>5){
					ConnectionAttempt=0;
				}else{
					doLogin();
				}
			}
		}).start();
	}
	
}
