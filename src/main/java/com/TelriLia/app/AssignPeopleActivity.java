/*
 * Shows the phone's contacts as a list with letter headers. The user can filter the list by name,
 * switch between all contacts and app members, and tap a row to open a chat or send an SMS
 * invitation. On resume the list is read from the local store through ContactHandler; if the store
 * is empty, GetAllContact imports the phone book, stores each number and sends batches to the
 * server through LoadContacts. DisplayContact rebuilds contactList, copies it into mainList and
 * AllContacts, and refreshes the counts and the sync date kept in the DATE_PREFS preferences.
 * Search filters mainList into contactList, so typing has no effect until mainList is filled.
 */
package com.TelriLia.app;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TelriLia.adapter.AssignUserAdapter;
import com.TelriLia.db.ContactHandler;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.UserList;
import com.TelriLia.utils.General;
import com.TelriLia.utils.HandleException;
import com.TelriLia.utils.ParsedResponse;
import com.TelriLia.utils.Soap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class AssignPeopleActivity extends CustomListIndex
{
	private ListView lvContact;
	private ContactHandler contactHandler;
	Button btnRefresh;
	TextView txtCountAll;
	TextView txtCountApp;
	/**
	 * The vector the adapter shows and that row clicks index into; several paths replace it with a
	 * new vector rather than only clearing it.
	 */
	private Vector<PhoneBookUserEntity> contactList = new Vector<PhoneBookUserEntity>();
	/**
	 * Unfiltered copy of the shown list that every search filters from.
	 */
	private Vector<PhoneBookUserEntity> mainList = new Vector<PhoneBookUserEntity>();
	private Vector<PhoneBookUserEntity> AllContacts = new Vector<PhoneBookUserEntity>();

	private Typeface tfRegular;
	private TextView txtTitle;
	private LinearLayout llTab;
	Button btnAll, btnApp;
	private TextView txtDate;

	private AssignUserAdapter contactListAdapter;
	/**
	 * Last search text, shared by the text watcher and SearchUserTask.
	 */
	private String keyword = "";
	private EditText edtSearch;
	/**
	 * Set when the screen is opened with a "txt" extra; a tap on a member then passes that text
	 * and the file path and type on to the chat.
	 */
	private boolean hasChat = false;
	private String strChat = "", filePath, fileType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooose_contact);
		contactHandler = new ContactHandler(AssignPeopleActivity.this);
		lvContact = (ListView) findViewById(R.id.lv_contact);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		btnApp = (Button) findViewById(R.id.btn_app);
		txtCountAll = (TextView) findViewById(R.id.txt_count_all);
		txtCountApp = (TextView) findViewById(R.id.txt_count_app);
		llTab = (LinearLayout) findViewById(R.id.contact_tab);
		btnAll = (Button) findViewById(R.id.btn_all);
		txtDate = (TextView) findViewById(R.id.txtdate);
		btnAll.setBackgroundResource(R.drawable.tab_press_l);

		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		txtTitle = (TextView) findViewById(R.id.txt_title);

		tfRegular = Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF");
		txtTitle.setTypeface(tfRegular);
		txtDate.setTypeface(tfRegular);
		txtCountAll.setTypeface(tfRegular);
		txtCountApp.setTypeface(tfRegular);

		// The "invite" extra hides the tab strip, so the app-members tab cannot be reached.
		if (getIntent().hasExtra("invite"))
		{
			txtTitle.setText("Invite Contact");
			llTab.setVisibility(View.GONE);
		}

		if (getIntent().hasExtra("txt"))
		{
			hasChat = true;
			strChat = getIntent().getStringExtra("txt");
			filePath = getIntent().getStringExtra("filePath");
			fileType = getIntent().getStringExtra("fileType");
		}

		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The click position indexes contactList directly, so the adapter's rows must
				// match it one for one. Only an isMember value of "1" opens a chat; null or any
				// other value falls through to the SMS invite.
				if (contactList.get(position).getIsMember() != null && contactList.get(position).getIsMember().equals("1"))
				{
					UserList ul = new UserList();
					ul.uid = contactList.get(position).getId();
					ul.phoneNo = contactList.get(position).getPhoneNumber();
					ul.threadId = contactList.get(position).getThreadId();
					ul.firstName = contactList.get(position).getPhoneBookName();
					ul.isBlock = contactList.get(position).getIsBlock();
					ul.isBlockMe = contactList.get(position).getIsBlockme();
					// Both branches open ChatActivity with the same UserList. The shared-content
					// case adds the text, file path and file type.
					if (hasChat)
					{
						Intent i = new Intent(AssignPeopleActivity.this, ChatActivity.class);
						i.putExtra("object", ul);
						i.putExtra("fileType", fileType);
						i.putExtra("filePath", filePath);
						i.putExtra("txt", strChat);
						i.putExtra("back", "back");
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(i);
					}
					else
					{
						Intent intent = new Intent(AssignPeopleActivity.this, ChatActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("object", ul);
						intent.putExtra("back", "back");
						startActivity(intent);
					}

				}
				else
				{
					// Not a member yet: open the SMS app with an invitation
					Intent sendIntent = new Intent("android.intent.action.VIEW");
					sendIntent.putExtra("address", contactList.get(position).getPhoneNumber());
					sendIntent
							.putExtra("sms_body",
									"Ever wanted to whisper a secret to your closest family member, friend or other person from your contact list? Download coolest app \"Noname\" from http://smsapp.example/d");
					// The VIEW action with this MIME type opens the messaging app, with the
					// recipient and body prefilled from the extras.
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
				}
			}
		});

		edtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				keyword = s.toString();
				// Filtering runs only while mainList has entries. When mainList is empty, typing
				// leaves the shown list as it is.
				if (contactList != null && mainList.size() > 0)
				{
					contactList.clear();

					for (int i = 0; i < mainList.size(); i++)
					{
						// Case-insensitive substring match. For example, with mainList holding
						// Anna and Bob, keyword "AN" keeps only Anna. An empty keyword matches
						// every entry and restores the full list.
						if (mainList.get(i).getPhoneBookName().toLowerCase().contains(keyword.toLowerCase()) && mainList.size() > 0)
						{
							contactList.add(mainList.get(i));
						}
					}
					// A new adapter is built on each keystroke so the ListView picks up the
					// rebuilt vector.
					contactListAdapter = new AssignUserAdapter(AssignPeopleActivity.this, contactList);

					lvContact.setAdapter(contactListAdapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		btnAll.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				btnAll.setBackgroundResource(R.drawable.tab_press_l);
				btnApp.setBackgroundResource(R.drawable.tab);

				// The All tab reloads from the local store and adds letter headers. mainList is
				// refilled only when the result has entries.
				userVector.clear();
				contactList.clear();
				mainList.clear();
				// Clearing the search box fires onTextChanged, but mainList was cleared just
				// above, so the watcher does nothing and does not overwrite the reload.
				edtSearch.setText("");
				userVector = contactHandler.getAllContact();
				contactList = getIndexedBooks(userVector);
				if (contactList.size() > 0)
				{
					contactListAdapter = new AssignUserAdapter(AssignPeopleActivity.this, contactList);
					lvContact.setAdapter(contactListAdapter);
					contactListAdapter.notifyDataSetChanged();
					mainList.addAll(contactList);
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							contactListAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});

		btnApp.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				btnApp.setBackgroundResource(R.drawable.tab_press);
				btnAll.setBackgroundResource(R.drawable.tab_l);

				contactList.clear();
				mainList.clear();
				// As in the All tab, mainList is empty at this point, so resetting the search box
				// does not trigger a filter.
				edtSearch.setText("");
				// The member list is not passed through getIndexedBooks, so this tab shows no
				// letter headers.
				contactList = contactHandler.getappContactList();

				if (contactList.size() > 0)
				{
					contactListAdapter = new AssignUserAdapter(AssignPeopleActivity.this, contactList);
					lvContact.setAdapter(contactListAdapter);
					contactListAdapter.notifyDataSetChanged();
					mainList.addAll(contactList);
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							contactListAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Sends one batch to the server and writes each returned entry back through
	 * updateContactFromServer. It is only called from GetAllContact's background work.
	 */
	private void LoadContacts(Vector<PhoneBookUserEntity> contact)
	{

		PhoneBookUserEntity ph;
		ParsedResponse p;
		Vector<PhoneBookUserEntity> contacts = contact;
		Boolean error = false;

		try
		{
			if (General.isOnline(AssignPeopleActivity.this))
			{
				// Sends the batch with the stored user id; an unset id is sent as an empty string.
				p = Soap.apiSyncContact(prefs.getString(General.pref_UserId, ""), "0", contacts);

				if (!p.error)
				{
					// contacts is the same vector the caller passed in, so this clears the
					// caller's batch before the local reference is switched to the server's
					// result.
					contacts.clear();
					contacts = (Vector<PhoneBookUserEntity>) p.o;
					// Each returned entry is written on its own. A failure on one entry is
					// swallowed, so the rest are still stored.
					for (int i = 0; i < contacts.size(); i++)
					{
						ph = contacts.get(i);
						try
						{
							contactHandler.updateContactFromServer(ph);
						}
						catch (Exception e)
						{

						}
					}
					error = false;
				}
				else
				{
					error = true;
				}
			}
			else
			{
				error = true;
				// The import calls this from its worker thread, so the toast is shown from the UI thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(AssignPeopleActivity.this, "no internet connection", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		catch (Exception e)
		{
			// Any failure is passed to HandleException and this batch is dropped; the import goes
			// on with its next batch.
			HandleException.catchException(e, true);
			error = true;
		}
	}

	@Override
	protected void onStop()
	{
		unregisterReceiver(Contactreceiver);
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		btnAll.setBackgroundResource(R.drawable.tab_press_l);
		btnApp.setBackgroundResource(R.drawable.tab);

		edtSearch.setText("");
		// The stored contact count decides the path: show the local store, or import the phone
		// book when it is empty.
		int size = contactHandler.getContactsCount();
		if (size > 0)
		{
			DisplayContact();
		}
		else
		{
			contactList.clear();

			// execute is called from a plain worker thread here, which is why GetAllContact posts
			// its dialog work through runOnUiThread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					new GetAllContact().execute();
				}
			}).start();
		}
		// The receiver is registered on each resume; a matching broadcast redraws the list through
		// DisplayContact.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teranor.NoName.UPDATE_CONTACT");
		registerReceiver(Contactreceiver, filter);
	}

	/**
	 * Inserts a header entry before each run of names that start with a new letter, and records in
	 * letterStartList the source index where each run begins. For example, Anna, Alex, Bob gives
	 * [A, Anna, Alex, B, Bob] with letterStartList [0, 2]. The input must be ordered by name for
	 * each letter to appear once, and every name needs at least one character for substring(0, 1).
	 */
	private Vector<PhoneBookUserEntity> getIndexedBooks(Vector<PhoneBookUserEntity> bookVector)
	{
		Vector<PhoneBookUserEntity> v = new Vector<PhoneBookUserEntity>();
		String idx1, idx2 = "";
		letterStartList.clear();

		for (int i = 0; i < bookVector.size(); i++)
		{
			PhoneBookUserEntity temp = bookVector.elementAt(i);
			idx1 = temp.getPhoneBookName().substring(0, 1).toLowerCase();
			if (!idx1.equalsIgnoreCase(idx2))
			{
				v.add(new PhoneBookUserEntity(idx1.toUpperCase()));
				idx2 = idx1;
				letterStartList.add(i);
			}
			v.add(temp);
		}
		return v;
	}

	/**
	 * Click handler that runs a full re-import on a worker thread, the same way onResume does for
	 * an empty store.
	 */
	public void Update(View v)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				new GetAllContact().execute();
			}
		}).start();
	}

	/**
	 * Closes the screen with no exit animation.
	 */
	public void back(View v)
	{
		finish();
		this.overridePendingTransition(0, 0);
	}

	/**
	 * Reloads from the local store and adds letter headers. totalListSize counts the header rows
	 * too. The two counters are read from the store, not from the list, so headers do not inflate
	 * them. The date field shows an empty string until a sync has stored one.
	 */
	private void DisplayContact()
	{
		contactList.clear();
		userVector = contactHandler.getAllContact();
		contactList = getIndexedBooks(userVector);
		totalListSize = contactList.size();
		contactListAdapter = new AssignUserAdapter(AssignPeopleActivity.this, contactList);
		lvContact.setAdapter(contactListAdapter);
		contactListAdapter.notifyDataSetChanged();
		// mainList and AllContacts hold their own copies of the indexed list, so filtering
		// contactList never shrinks them.
		mainList.clear();
		mainList.addAll(contactList);

		AllContacts.clear();
		AllContacts.addAll(mainList);
		txtCountAll.setText(String.valueOf(contactHandler.getContactsCount()));
		txtCountApp.setText(String.valueOf(contactHandler.getAppContactsCount()));
		txtDate.setText(getSharedPreferences("DATE_PREFS", Context.MODE_PRIVATE).getString("key", ""));
	}

	/**
	 * Adds each scroll delta to the side index position. For example, sideIndexY of 100 and a
	 * distanceY of 30 gives 70. displayListItem is called only while both coordinates stay
	 * non-negative.
	 */
	private class ListIndexGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;
			if (sideIndexX >= 0 && sideIndexY >= 0)
				displayListItem();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Sends the shown list to the server. On success it replaces contactList with the reply and
	 * writes each entry to the store on a worker thread. On either outcome it rebuilds the list
	 * from the store and records today's date as the sync date.
	 */
	public class GetTaskSyncContact extends AsyncTask<String, Void, Void>
	{
		private ParsedResponse p;
		private String message = "";
		private Boolean error = false;
		private String uid;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			uid = prefs.getString(General.pref_UserId, "");
			try
			{
				mProgressDialog.show();
			}
			catch (Exception e)
			{

			}
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				if (General.isOnline(AssignPeopleActivity.this))
				{
					// Sends contactList as it is shown, so it may be filtered and may include
					// header rows.
					p = Soap.apiSyncContact(prefs.getString(General.pref_UserId, ""), "0", contactList);

					if (!p.error)
					{
						userVector.clear();
						contactList.clear();
						mainList.clear();
						// The reply replaces contactList on the background thread, and
						// onPostExecute reads it from there.
						contactList = (Vector<PhoneBookUserEntity>) p.o;
						error = false;
					}
					else
					{
						error = true;
						message = getResources().getString(R.string.connection_error_internal);
					}
				}
				else
				{
					error = true;
					message = getResources().getString(R.string.error_no_internet_connection_message);
				}
			}
			catch (Exception e)
			{
				HandleException.catchException(e, true);
				message = getResources().getString(R.string.connection_error_internal);
				error = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The success path writes each server entry to the store before re-reading it, so the
			// rebuilt list includes the server's updates.
			if (!error)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						PhoneBookUserEntity ph;
						// Per-entry write failures are ignored so that one bad entry does not stop
						// the rest.
						for (int i = 0; i < contactList.size(); i++)
						{
							ph = contactList.get(i);

							try
							{
								contactHandler.updateContactFromServer(ph);
							}
							catch (Exception e)
							{

							}
						}
						contactList.clear();
						userVector = contactHandler.getAllContact();
						contactList = getIndexedBooks(userVector);
						totalListSize = contactList.size();

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();

								contactListAdapter = new AssignUserAdapter(AssignPeopleActivity.this, contactList);
								lvContact.setAdapter(contactListAdapter);
								contactListAdapter.notifyDataSetChanged();
								// On success mainList was cleared in doInBackground, so this
								// refills it with the rebuilt list.
								mainList.addAll(contactList);
								AllContacts.clear();
								AllContacts.addAll(mainList);
								txtCountAll.setText(String.valueOf(contactHandler.getContactsCount()));
								txtCountApp.setText(String.valueOf(contactHandler.getAppContactsCount()));
							}
						});
					}
				}).start();
			}
			else
			{
				contactList.clear();
				// On failure the list is still rebuilt from the local store, so the screen shows
				// the stored contacts.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						userVector = contactHandler.getAllContact();
						contactList = getIndexedBooks(userVector);
						totalListSize = contactList.size();

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();

								contactListAdapter = new AssignUserAdapter(AssignPeopleActivity.this, contactList);
								lvContact.setAdapter(contactListAdapter);
								contactListAdapter.notifyDataSetChanged();
								mainList.addAll(contactList);
								AllContacts.clear();
								AllContacts.addAll(mainList);
								txtCountAll.setText(String.valueOf(contactHandler.getContactsCount()));
								txtCountApp.setText(String.valueOf(contactHandler.getAppContactsCount()));
							}
						});
					}
				}).start();
			}

			// The date is stored as four-digit year, month and day separated by dots. It is
			// written whatever the outcome, and DisplayContact later shows it.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			String date = sdf.format(new Date());
			SharedPreferences settings = getSharedPreferences("DATE_PREFS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("key", date);
			editor.commit();
		}
	}

	/**
	 * Filters mainList into contactList off the UI thread, then installs a new adapter only if one
	 * already exists.
	 */
	private class SearchUserTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			contactList.clear();

			for (int i = 0; i < mainList.size(); i++)
			{
				// Same case-insensitive substring rule as the text watcher.
				if (mainList.get(i).getPhoneBookName().toLowerCase().contains(keyword.toLowerCase()) && mainList.size() > 0)
				{
					contactList.add(mainList.get(i));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (contactListAdapter != null)
			{
				contactListAdapter = new AssignUserAdapter(AssignPeopleActivity.this, contactList);

				lvContact.setAdapter(contactListAdapter);
			}

		}
	}
	
	/**
	 * Redraws the list from the local store whenever the update broadcast registered in onResume
	 * arrives.
	 */
	private BroadcastReceiver Contactreceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			DisplayContact();
		}
	};
	
	/**
	 * Clears the local store, reads every phone number from the phone book, strips each to digits
	 * and stores it as a non-member. It then sends the numbers to the server in batches of at most
	 * 500 through LoadContacts, and finally redraws the list.
	 */
	public class GetAllContact extends AsyncTask<String, Void, Void>
	{
		/**
		 * contacts buffers the current batch; count is the number of entries in it.
		 */
		private Vector<PhoneBookUserEntity> contacts = new Vector<PhoneBookUserEntity>();
		private int count;

		@Override
		protected void onPreExecute()
		{

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mProgressDialog.setMessage("Sync contacts Wait please...");
					mProgressDialog.show();
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				// The store is wiped first so it ends up holding only numbers from the current
				// phone book, as updated by the server.
				contactHandler.DeleteAll();
				Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
				String _ID = ContactsContract.Contacts._ID;
				String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
				Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
				String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
				String NAME = ContactsContract.Contacts.DISPLAY_NAME;

				ContentResolver contentResolver = AssignPeopleActivity.this.getContentResolver();
				// A null projection returns every column of each contact row.
				Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);

				// Loop for every contact in the phone
				if (cursor.getCount() > 0)
				{
					while (cursor.moveToNext())
					{
						String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
						String contact_name = cursor.getString(cursor.getColumnIndex(NAME));
						// HAS_PHONE_NUMBER comes back as a numeric string and is parsed; contacts
						// without a number are skipped.
						int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));

						if (hasPhoneNumber > 0)
						{
							// A second query fetches this contact's phone rows by CONTACT_ID, so a
							// contact with several numbers yields one entry per number.
							Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?",
									new String[] { contact_id }, null);

							while (phoneCursor.moveToNext())
							{
								String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
								if (phoneNumber == null)
								{
									continue;
								}
								// Every non-digit is removed, so "+1 (555) 010-0199" becomes
								// "15550100199". An entry left empty, such as from "*#", is
								// skipped below.
								phoneNumber = phoneNumber.replaceAll("[^\\d]", "");

								if (phoneNumber != null && !phoneNumber.startsWith("*") && !phoneNumber.trim().equals(""))
								{
									PhoneBookUserEntity contact = new PhoneBookUserEntity();
									contact.setPhoneBookName(contact_name);
									contact.setPhoneNumber(phoneNumber);
									contact.setIsMember("0");
									contacts.add(contact);
									count++;

									// The store was wiped above, so a number that already exists
									// here came from earlier in this import, such as one number
									// shared by two contacts. The second one updates the row
									// instead of adding a new one.
									if (contactHandler.PhoneNumExist(phoneNumber))
									{
										contactHandler.updateContact(contact);
									}
									else
									{
										contactHandler.addContact(contact);
									}

									// Sync with the server in batches of 500
									if (count >= 500)
									{
										// The counter is reset and the buffered batch is flushed.
										// For example, 1200 numbers go out as 500, 500 and then
										// the remaining 200 after the loop.
										count = 0;
										LoadContacts(contacts);
										contacts.clear();
									}
								}
							}
							phoneCursor.close();
						}
					}
					if (count >= 0)
					{
						// Sends whatever is left in the buffer after the last contact.
						LoadContacts(contacts);
						contacts.clear();
					}
				}
				cursor.close();
			}
			catch (Exception e)
			{
				// Any exception ends the import; rows already stored stay in the local store.
				HandleException.catchException(e, true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The dialog is dismissed only if it is still showing.
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
					String date = sdf.format(new Date());
					SharedPreferences settings = getSharedPreferences("DATE_PREFS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("key", date);
					editor.commit();
				}
			});
			// The date is stored above first (this runs on the UI thread), so the list shows it.
			DisplayContact();
		}
	}
}
