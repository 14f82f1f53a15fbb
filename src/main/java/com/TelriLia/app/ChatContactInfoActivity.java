/*
 * Shows a contact card that reaches the screen as a JSON string in the "jsonString" intent extra.
 * That string can hold a name, a "phones" array and an "emails" array. onCreate parses it into a
 * PickContact and adds one row per phone or email to llContacts. Tapping a phone row opens the
 * dialer and tapping an email row opens an email chooser. If the JSON cannot be parsed the
 * activity shows a toast and closes. The add button first asks the device contacts provider
 * whether the numbers or addresses already exist. If any is missing, it inserts a new raw contact
 * holding the name, phones and emails in one batch.
 */
package com.TelriLia.app;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelriLia.models.PickContact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatContactInfoActivity extends BaseActivity {

    String jsonString;
    /**
     * Filled by parseJsonString. It stays null when the JSON cannot be parsed, and setViews relies
     * on that to close the screen.
     */
    PickContact pickContact;

    /**
     * Row container. setViews appends phone rows first, then email rows, in list order.
     */
    LinearLayout llContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_contact_info);

        Intent intent = getIntent();
        jsonString = intent.getStringExtra("jsonString");

        TextView textTitle = (TextView) this.findViewById(R.id.textTitle);
        TextView textName = (TextView) this.findViewById(R.id.textName);
        llContacts = (LinearLayout) this.findViewById(R.id.llContacts);
        View btnBack = this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatContactInfoActivity.this.onBackPressed();
            }
        });

        Button btnAddToContacts = (Button) this.findViewById(R.id.btnAddToContacts);
        btnAddToContacts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isContactsAdded()==false){
                    addContact();
                }else{
                    Toast.makeText(ChatContactInfoActivity.this, getString(R.string.error_contact_already_added), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Parsing must finish before setViews, because setViews reads pickContact to choose
        // between building rows and closing.
        parseJsonString();
        setViews();
    }

    /**
     * Each key is optional. A missing or null key leaves the matching field unset, so phones and
     * emails may stay null rather than empty.
     */
    private void parseJsonString() {
        JSONArray arrPhones;
        JSONArray arrEmails;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            pickContact = new PickContact();
            if (!jsonObject.isNull("name")) {
                pickContact.name = jsonObject.getString("name");
            }
            // When "phones" is an array, getString returns its JSON text, so the empty-string
            // check only rejects a plain "" value. A non-array value makes getJSONArray throw, and
            // the catch leaves pickContact only partly filled.
            if (!jsonObject.isNull("phones") && !jsonObject.getString("phones").equals("")) {
                pickContact.phones = new ArrayList<String>();
                arrPhones = jsonObject.getJSONArray("phones");
                for (int i = 0; i < arrPhones.length(); i++) {
                    pickContact.phones.add(arrPhones.getString(i));
                }
            }
            if (!jsonObject.isNull("emails") && !jsonObject.getString("emails").equals("")) {
                pickContact.emails = new ArrayList<String>();
                arrEmails = jsonObject.getJSONArray("emails");
                for (int i = 0; i < arrEmails.length(); i++) {
                    pickContact.emails.add(arrEmails.getString(i));
                }
            }
        } catch (JSONException e) {
            // The error is only logged. If the JSON itself is malformed the constructor throws
            // before pickContact is created, and setViews then closes the activity.
            e.printStackTrace();
        }
    }

    private void setViews() {
        // A null pickContact means parsing failed at the constructor, so the screen shows a toast
        // and finishes instead of showing an empty card.
        if (pickContact != null) {
            TextView textName = (TextView) this.findViewById(R.id.textName);
            textName.setText(pickContact.name);
            if (pickContact.phones != null && pickContact.phones.size() > 0) {
                for(int i = 0;i < pickContact.phones.size();i++){
                    // The "Call" and "Email" labels are also the keys that getContactTypeView
                    // compares to choose the click action and icon.
                    llContacts.addView(getContactTypeView(pickContact.phones, "Call", i, null, null));
                }
            }
            if (pickContact.emails != null && pickContact.emails.size() > 0) {
                for(int i = 0;i < pickContact.emails.size();i++){
                    llContacts.addView(getContactTypeView(pickContact.emails, "Email", i, null, null));
                }
            }
        } else {
            Toast.makeText(ChatContactInfoActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds one row for list.get(position). The parent passed in is null, so the inflated row
     * takes no layout params from a parent until addView attaches it.
     */
    private View getContactTypeView(final ArrayList<String> list, final String type, int position, View convertView, ViewGroup parent) {
        final String contact = list.get(position);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_contact_list_item, parent, false);
        TextView textType = (TextView) view.findViewById(R.id.textType);
        TextView textAddress = (TextView) view.findViewById(R.id.textAddress);
        ImageView imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("Call")){
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + contact));
                        ChatContactInfoActivity.this.startActivity(callIntent);
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(ChatContactInfoActivity.this, "There are no call clients installed", Toast.LENGTH_SHORT).show();
                    }
                }else if(type.equals("Email")){
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type with a chooser limits the choice to apps that handle
                    // email. The address is passed as a one-item array, as EXTRA_EMAIL requires.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL  , new String[]{contact});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    i.putExtra(Intent.EXTRA_TEXT   , "");
                    try {
                        ChatContactInfoActivity.this.startActivity(Intent.createChooser(i, "Send email"));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(ChatContactInfoActivity.this, "There are no email clients installed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // A null entry gives a row with blank text, but its click listener is still attached.
        if (contact != null) {
            textType.setText(type);
            textAddress.setText(contact);
            if(type.equals("Call")){
                imgPhoto.setImageResource(R.drawable.ic_launcher);
            }else if(type.equals("Email")){
                imgPhoto.setImageResource(R.drawable.ic_launcher);
            }
        }
        return view;
    }

    /**
     * Returns false as soon as one non-null phone is missing from the device contacts. Emails are
     * checked only when there are no phones. With neither list present it returns true, so the
     * button shows the already-added message.
     */
    public boolean isContactsAdded() {
        boolean isContactsAdded = true;
        if(pickContact.phones != null && pickContact.phones.size() > 0){
            for(int i = 0;i< pickContact.phones.size();i++){
                if(pickContact.phones.get(i) != null){
                    // Null entries are skipped, so a list that holds only nulls counts as added.
                    isContactsAdded = contactExists(pickContact.phones.get(i));
                    if(isContactsAdded == false){
                        return isContactsAdded;
                    }
                }
            }
        }else if(pickContact.emails != null && pickContact.emails.size() > 0){
            for(int i = 0;i< pickContact.emails.size();i++){
                if(pickContact.emails.get(i) != null){
                    isContactsAdded = emailExists(pickContact.emails.get(i));
                    if(isContactsAdded == false){
                        return isContactsAdded;
                    }
                }
            }
        }
        return isContactsAdded;
    }

    public  boolean contactExists(String number){
        /// number is the phone number
        boolean isContactsAdded = false;
        if(number != null) {
            // PhoneLookup's filter URI takes the encoded number as the last path segment, and the
            // provider matches it against stored numbers in any format.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = ChatContactInfoActivity.this.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                // One matching row is enough. The finally block closes the cursor on this early
                // return as well.
                if (cur.moveToFirst()) {
                    isContactsAdded = true;
                    return isContactsAdded;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        return isContactsAdded;
    }

    public  boolean emailExists(String email) {
        boolean isContactsAdded = false;
        if(email != null) {
            // Looks the address up through Email's filter URI in the same way. Any returned row
            // counts as an existing contact.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(email));
            String[] mEmailProjection = {ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.DATA4};
            Cursor cur = ChatContactInfoActivity.this.getContentResolver().query(lookupUri, mEmailProjection, null, null, null);
            try {
                if (cur.moveToFirst()) {
                    isContactsAdded = true;
                    return isContactsAdded;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
        return isContactsAdded;
    }

    /**
     * Inserts every operation in a single batch. Operation 0 creates the raw contact, and each
     * later row uses withValueBackReference(..., 0) to take its RAW_CONTACT_ID from that result,
     * so the raw-contact insert must stay first.
     */
    private void addContact(){
        String name = pickContact.name;
        ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
        // Null account type and name create a contact stored only on the device, not synced to any
        // account.
        op_list.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI).withValue(
                ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(
                ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        // display name
        op_list.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI).withValueBackReference(
                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0).withValue(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        if(pickContact.phones != null && pickContact.phones.size() > 0){
            for(int i = 0;i< pickContact.phones.size();i++){
                String number = pickContact.phones.get(i);
                // Empty or null phones and emails are left out. A contact with none of them still
                // gets a raw contact and a name row.
                if(number != null && !number.equals("")) {
                    op_list.add(ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI).withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER, number).withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
                }
            }
        }
        if(pickContact.emails != null && pickContact.emails.size() > 0){
            for(int i = 0;i< pickContact.emails.size();i++){
                String email = pickContact.emails.get(i);
                if(email != null && !email.equals("")) {
                    op_list.add(ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI).withValueBackReference(
                            ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0).withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(
                            ContactsContract.CommonDataKinds.Email.DATA, email).withValue(
                            ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME).build());
                }
            }
        }
        try {
            // If any operation fails the batch throws and only the error toast is shown. The
            // screen stays open either way.
            this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
            Toast.makeText(ChatContactInfoActivity.this, getString(R.string.success_contact_added), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(ChatContactInfoActivity.this, getString(R.string.error_contact_add), Toast.LENGTH_SHORT).show();
        }
    }
}
