/*
 * Wraps each chat-server endpoint used by the app as a static method that posts form fields over
 * HTTP and turns the JSON reply into models. Every endpoint method builds a list of name/value
 * pairs and hands it to getResponse, or to getResponseForFile when a local file must go with it,
 * and both prefix the path with BASE_URL. Methods that return ParsedResponse set its error flag
 * and, on success, put the parsed result in its o field; the rest return the raw reply text. A
 * network failure comes back as an empty string, which the parsing methods treat as an error,
 * while malformed JSON throws out of the caller.
 */
package com.TelriLia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.TelriLia.models.BlockList;
import com.TelriLia.models.PhoneBookUserEntity;
import com.TelriLia.models.SingleChat;
import com.TelriLia.models.UserDetail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; the two static strings below are shared by every call, so changing
 * BASE_URL redirects every endpoint at once.
 */
public class Soap {
    /**
     * Log tag used by every endpoint method when it writes the reply to the error log.
     */
    public static String TAG = Soap.class.getName();
    /**
     * Every endpoint path is appended to this prefix as-is, so paths are written without a leading
     * slash.
     */
    public static String BASE_URL = "https://chat-server.example/api/";
    /**
     * Sends params as a URL-encoded form POST to BASE_URL + postFix and returns the reply body as
     * text. Any exception inside is printed and swallowed, so a caller sees "" on failure rather
     * than an exception, despite the throws clause.
     */
    public static String getResponse(String postFix, ArrayList<NameValuePair> params) throws Exception {
        // Stays "" when the request fails, which is the value every parsing method checks with
        // TextUtils.isEmpty.
        String response = "";
        try {
            HttpPost httppost = new HttpPost(BASE_URL + postFix);
            // Field values are encoded as UTF-8 so non-ASCII names and messages reach the server
            // intact.
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // A fresh client is made per call, so no cookies or connections carry over between
            // requests.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity r_entity = httpResponse.getEntity();
            // EntityUtils.toString reads the whole body into memory, using the charset the reply
            // declares and falling back to ISO-8859-1 when it declares none.
            response = EntityUtils.toString(r_entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns either the full body or "", never null, as long as EntityUtils.toString
        // succeeded.
        return response;

    }

    /**
     * Sends a multipart POST in which each pair in files becomes a file part read from the path in
     * its value, and each pair in params becomes a UTF-8 text part. Only IOException is caught and
     * turned into "", so other runtime exceptions reach the caller.
     */
    public static String getResponseForFile(String postFix, List<NameValuePair> params, List<NameValuePair> files) throws Exception {
        String response = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(BASE_URL + postFix);
            MultipartEntity entity = new MultipartEntity();
            // each file pair holds the form field name and the local file path
            for (int index = 0; index < files.size(); index++) {
                // The file is opened only when the entity is written during execute, so a missing
                // path fails there with an IOException and yields "".
                File myFile = new File(files.get(index).getValue());
                FileBody fileBody = new FileBody(myFile);
                entity.addPart(files.get(index).getName(), fileBody);
            }

            // Text parts are added after the file parts, so on the wire the files come first in
            // the order given.
            for (int index = 0; index < params.size(); index++) {
                entity.addPart(params.get(index).getName(), new StringBody(params.get(index).getValue(), Charset.forName("UTF-8")));
            }
            httpPost.setEntity(entity);
            // The per-request context is not kept, so it holds no state across calls.
            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
            HttpEntity r_entity = httpResponse.getEntity();
            response = EntityUtils.toString(r_entity);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;

    }

    /**
     * Uploads the phone numbers of the given contacts and returns, in p.o, a Vector of
     * PhoneBookUserEntity built from the server's Contacts array. p.error starts true and is
     * cleared only when that array is present.
     */
    public static ParsedResponse apiSyncContact(String user_id, String noti_on, Vector<PhoneBookUserEntity> array_contacts) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("userid", user_id));
        alNameValuePairs.add(new BasicNameValuePair("noti_on", noti_on));
        // Each number gets an indexed field name, so two contacts produce co_detail[0][co_no] and
        // co_detail[1][co_no]; only the phone number of each entity is sent.
        for (int i = 0; i < array_contacts.size(); i++) {
            PhoneBookUserEntity ph = array_contacts.get(i);
            alNameValuePairs.add(new BasicNameValuePair("co_detail[" + i + "][co_no]", ph.getPhoneNumber()));
        }
        String result = getResponse("users/syncContact/", alNameValuePairs);
        Log.e(TAG, "syncContact : " + result);
        ParsedResponse p = new ParsedResponse();
        // Starts as failure, so an empty reply or a reply without Contacts leaves error true and o
        // null.
        p.error = true;
        if (!TextUtils.isEmpty(result)) {
            JSONObject objContact = new JSONObject(result);
            // The key here is capitalised, unlike the lowercase success key the other endpoints
            // check.
            if (!objContact.isNull("Contacts")) {
                JSONArray arrResponse = objContact.getJSONArray("Contacts");
                Vector<PhoneBookUserEntity> contacts = new Vector<PhoneBookUserEntity>();
                for (int i = 0; i < arrResponse.length(); i++) {
                    PhoneBookUserEntity pb = new PhoneBookUserEntity();
                    JSONObject objResponse = arrResponse.getJSONObject(i);
                    // The same uid fills both id and userid; fields missing from the reply stay at
                    // the entity's defaults.
                    if (!objResponse.isNull("uid")) {
                        pb.setId(objResponse.getString("uid"));
                        pb.setUserid(objResponse.getString("uid"));
                    }
                    if (!objResponse.isNull("name")) {
                        pb.setPhoneBookName(objResponse.getString("name"));
                    }
                    if (!objResponse.isNull("phoneNo")) {
                        pb.setPhoneNumber(objResponse.getString("phoneNo"));
                    }
                    if (!objResponse.isNull("is_member")) {
                        pb.setIsMember(objResponse.getString("is_member"));
                    }
                    contacts.add(pb);
                }
                // An empty Contacts array still counts as success and yields an empty Vector.
                p.error = false;
                p.o = contacts;
            }
        }
        return p;

    }


    /**
     * Registers a phone number and returns, in p.o, a UserDetail holding the uid and
     * security_token from the reply's success object. Error is true only when the reply is empty
     * or has no success key.
     */
    public static ParsedResponse apiRegister(String phoneno, String Countrycode, String deviceid, String name) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("phoneNo", phoneno));
        alNameValuePairs.add(new BasicNameValuePair("countryId", Countrycode));
        // The device field is always sent as the fixed value "0", and lastname always as an empty
        // string.
        alNameValuePairs.add(new BasicNameValuePair("device", "0"));
        alNameValuePairs.add(new BasicNameValuePair("deviceId", deviceid));
        alNameValuePairs.add(new BasicNameValuePair("firstname", name));
        alNameValuePairs.add(new BasicNameValuePair("lastname", ""));
        String result = getResponse("users/add/", alNameValuePairs);
        // the response carries the security token, so only its presence is logged
        Log.e(TAG, "users/add : " + (TextUtils.isEmpty(result) ? "empty" : "received"));
        ParsedResponse p = new ParsedResponse();
        p.error = false;
        // A non-JSON reply makes the JSONObject constructor throw JSONException, which propagates
        // to the caller.
        if (!TextUtils.isEmpty(result)) {
            JSONObject objResponse = new JSONObject(result);
            if (!objResponse.isNull("success")) {
                UserDetail ud = new UserDetail();
                JSONObject objsucc = objResponse.getJSONObject("success");
                if (!objsucc.isNull("uid")) {
                    ud.uid = objsucc.getString("uid");
                }
                if (!objsucc.isNull("security_token")) {
                    ud.security_token = objsucc.getString("security_token");
                    p.error = false;
                }
                p.error = false;
                p.o = ud;
            } else {
                p.error = true;
            }
        } else {
            p.error = true;
        }
        return p;
    }


    /**
     * Checks the authorization code for a registered user and, when the reply has a success
     * object, copies every field it finds into a new UserDetail returned in p.o.
     */
    public static ParsedResponse apiVerification(String uid, String security_token, String authorization_code) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("uid", uid));
        alNameValuePairs.add(new BasicNameValuePair("authorization_code", authorization_code));
        alNameValuePairs.add(new BasicNameValuePair("security_token", security_token));
        String result = getResponse("users/checkauthoriztion/", alNameValuePairs);
        // the response carries the security token, so only its presence is logged
        Log.e(TAG, "checkauthoriztion : " + (TextUtils.isEmpty(result) ? "empty" : "received"));
        ParsedResponse p = new ParsedResponse();
        p.error = false;
        if (!TextUtils.isEmpty(result)) {
            JSONObject objResponse = new JSONObject(result);
            // Fields absent from the success object are left unset on the UserDetail, so callers
            // can see null for any of them.
            if (!objResponse.isNull("success")) {
                UserDetail ud = new UserDetail();
                JSONObject objsucc = objResponse.getJSONObject("success");
                if (!objsucc.isNull("uid")) {
                    ud.uid = objsucc.getString("uid");
                }
                if (!objsucc.isNull("firstName")) {
                    ud.firstName = objsucc.getString("firstName");
                }
                if (!objsucc.isNull("lastName")) {
                    ud.lastName = objsucc.getString("lastName");
                }
                if (!objsucc.isNull("security_token")) {
                    ud.security_token = objsucc.getString("security_token");
                }
                if (!objsucc.isNull("status")) {
                    ud.status = objsucc.getString("status");
                }
                if (!objsucc.isNull("createTime")) {
                    ud.createTime = objsucc.getString("createTime");
                }
                if (!objsucc.isNull("phoneNo")) {
                    ud.phoneNo = objsucc.getString("phoneNo");
                }
                if (!objsucc.isNull("countryId")) {
                    ud.countryId = objsucc.getString("countryId");
                }
                if (!objsucc.isNull("deviceId")) {
                    ud.deviceId = objsucc.getString("deviceId");
                }
                if (!objsucc.isNull("device")) {
                    ud.device = objsucc.getString("device");
                }
                if (!objsucc.isNull("createTime")) {
                    ud.createTime = objsucc.getString("createTime");
                }
                if (!objsucc.isNull("status")) {
                    ud.status = objsucc.getString("status");
                }
                if (!objsucc.isNull("authorization_code")) {
                    ud.authorization_code = objsucc.getString("authorization_code");
                }
                p.o = ud;
                p.error = false;
            } else {
                p.error = true;
            }
        } else {
            p.error = true;
        }
        return p;
    }

    /**
     * Posts one chat message to a thread and returns an Object[] of {grp_chat_id, thread_id} from
     * the reply, each "" when the server omits it. When media_file is non-empty the request goes
     * as multipart with the file attached; otherwise as a plain form.
     */
    public static ParsedResponse apiPostGroupChat(String userid, String security_token, String message, String message_type, String media_file, String date, String To_id, String thrId) throws Exception {
        // "0" asks the server to start a new thread
        if (TextUtils.isEmpty(thrId)) {
            thrId = "0";
        }
        ArrayList<NameValuePair> alNameValuePairsFile = new ArrayList<NameValuePair>();
        // The file list carries the local path under the media_file field name, used only on the
        // multipart path.
        alNameValuePairsFile.add(new BasicNameValuePair("media_file", media_file));
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("uid", userid));
        alNameValuePairs.add(new BasicNameValuePair("security_token", security_token));
        alNameValuePairs.add(new BasicNameValuePair("msg_type", message_type));
        alNameValuePairs.add(new BasicNameValuePair("message", message));
        alNameValuePairs.add(new BasicNameValuePair("date", date));
        // The path is also sent as a text field, so in the multipart case media_file appears both
        // as a file part and as a text part.
        alNameValuePairs.add(new BasicNameValuePair("media_file", media_file));
        alNameValuePairs.add(new BasicNameValuePair("To_id", To_id));
        alNameValuePairs.add(new BasicNameValuePair("thread_id", thrId));
        String result="";
        // An empty or null media_file chooses the plain form post, in which media_file is sent as
        // an empty or null text value.
        if (!TextUtils.isEmpty(media_file)) {
            result = getResponseForFile("users/postChatThread", alNameValuePairs, alNameValuePairsFile);
        } else {
            result = getResponse("users/postChatThread", alNameValuePairs);
        }
        Log.e(TAG, "postChatThread : " + result);
        ParsedResponse p = new ParsedResponse();
        p.error = false;
        if (!TextUtils.isEmpty(result)) {
            JSONObject objResponse = new JSONObject(result);
            if (!objResponse.isNull("success")) {
                String lastchatid = "";
                String  threadId = "";
                JSONObject objsucc = objResponse.getJSONObject("success");
                if (!objsucc.isNull("grp_chat_id")) {
                    lastchatid = objsucc.getString("grp_chat_id");
                }
                if (!objsucc.isNull("thread_id")) {
                    threadId = objsucc.getString("thread_id");
                }
                // Callers read index 0 as the new message id and index 1 as the thread id, which
                // is how a thread started with "0" learns its assigned id.
                Object[] ob = {lastchatid, threadId};
                p.o = ob;
                p.error = false;
            } else {
                p.error = true;
            }
        } else {
            p.error = true;
        }
        return p;
    }

    /**
     * Fetches unread messages for a thread newer than last_msg_id and returns them in p.o as an
     * ArrayList of SingleChat.
     */
    public static ParsedResponse apiGetGroupChat(String userid, String security_token, String To_id, String last_msg_id  , String thrId) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("uid", userid));
        alNameValuePairs.add(new BasicNameValuePair("security_token", security_token));
        alNameValuePairs.add(new BasicNameValuePair("last_msg_id", last_msg_id));
        // The userid argument is sent as To_id and the To_id argument as From_id.
        alNameValuePairs.add(new BasicNameValuePair("To_id", userid));
        alNameValuePairs.add(new BasicNameValuePair("From_id", To_id));
        alNameValuePairs.add(new BasicNameValuePair("thread_id", thrId));
        String result = getResponse("users/GetUnreadChatThread", alNameValuePairs);
        Log.e(TAG, "GetUnreadChatThread : " + result);
        ParsedResponse p = new ParsedResponse();
        p.error = false;
        if (!TextUtils.isEmpty(result)) {
            JSONObject objResponse = new JSONObject(result);
            // This endpoint's reply uses the capitalised key Success and expects it to hold an
            // array; an empty array yields an empty list with error false.
            if (!objResponse.isNull("Success")) {
                ArrayList<SingleChat> chats = new ArrayList<SingleChat>();
                JSONArray arrResponse = objResponse.getJSONArray("Success");
                for (int i = 0; i < arrResponse.length(); i++) {
                    SingleChat gc = new SingleChat();
                    JSONObject objsucc = arrResponse.getJSONObject(i);
                    if (!objsucc.isNull("grp_chat_id")) {
                    }
                    if (!objsucc.isNull("uid")) {
                        // The sender uid fills both from_id and userId on the chat entry.
                        gc.from_id = objsucc.getString("uid");
                        gc.userId=objsucc.getString("uid");
                    }
                    if (!objsucc.isNull("msg_type")) {
                        gc.msg_type = objsucc.getString("msg_type");
                    }
                    if (!objsucc.isNull("message")) {
                        gc.message = objsucc.getString("message");
                    }
                    if (!objsucc.isNull("media_file")) {
                        // The server returns a relative media path, so it is prefixed with
                        // General.ImageUrl to form the value stored in media_file.
                        gc.media_file = General.ImageUrl+objsucc.getString("media_file");
                    }

                    if (!objsucc.isNull("user_name")) {
                        gc.user_name = objsucc.getString("user_name");
                    }
                    if (!objsucc.isNull("chat_datetime")) {
                        gc.date = objsucc.getString("chat_datetime");
                    }
                    if (!objsucc.isNull("To_id")) {
                       gc.to_id = objsucc.getString("To_id");
                    }
                    chats.add(gc);
                }
                p.o = chats;
                p.error = false;
            } else {
                p.error = true;
            }
        } else {
            p.error = true;
        }
        return p;
    }

    /**
     * Uploads a single local file via multipart with its type and the user's credentials, and
     * returns the raw reply text, or "" on an I/O failure.
     */
    public static String apiUploadMedia(String file, String file_type, String uid, String security_token) throws Exception {
        ArrayList<NameValuePair> nameValuePairsFile = new ArrayList<NameValuePair>();
        nameValuePairsFile.add(new BasicNameValuePair("file", file));
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("file_type", file_type));
        nameValuePairs.add(new BasicNameValuePair("uid", uid));
        nameValuePairs.add(new BasicNameValuePair("security_token", security_token));
        // The file part is named file and read from the path passed in; the other three values go
        // as text parts.
        String result = getResponseForFile("users/upload_media", nameValuePairs, nameValuePairsFile);
        Log.e(TAG, "upload_media : " + result);
        return result;
    }

    /**
     * Sends a notification request for one message and returns the raw reply; nothing is parsed,
     * so callers must inspect the text themselves.
     */
    public static String apiChatNotification(String security_token, String from_id, String to_id, String threadId, String msg, String msg_type, String packetid, String uid) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("security_token", security_token));
        alNameValuePairs.add(new BasicNameValuePair("To_id", to_id));
        alNameValuePairs.add(new BasicNameValuePair("From_id", from_id));
        alNameValuePairs.add(new BasicNameValuePair("thread_id", threadId));
        alNameValuePairs.add(new BasicNameValuePair("msg_type", msg_type));
        alNameValuePairs.add(new BasicNameValuePair("message", msg));
        alNameValuePairs.add(new BasicNameValuePair("packetid", packetid));
        alNameValuePairs.add(new BasicNameValuePair("uid", uid));
        String result = getResponse("users/chatNotification", alNameValuePairs);
        Log.e(TAG, "chatNotification : " + result);
        return result;
    }

    /**
     * Asks the server to remove a stored file by its URL and returns the raw reply.
     */
    public static String apiDeleteDownloadedImage(String file_url) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("file", file_url));
        String result = getResponse("users/removeImage", alNameValuePairs);
        Log.e(TAG, "removeImage : " + result);
        return result;
    }

    /**
     * Requests the server's API settings with no parameters and returns the raw reply text.
     */
    public static String apiGetTimer() throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        String result = getResponse("users/getApiSetting/", alNameValuePairs);
        Log.e(TAG, "getApiSetting : " + result);
        return result;
    }

    /**
     * Sets or clears a block between two users for a thread, with the direction given by is_block
     * as sent, and returns the raw reply.
     */
    public static String apiBlockUnblockUser(String user_id, String block_user_id, String is_block, String threadId) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("block_user_id", block_user_id));
        alNameValuePairs.add(new BasicNameValuePair("is_block", is_block));
        alNameValuePairs.add(new BasicNameValuePair("thread_id", threadId));
        String result = getResponse("users/userBlockUnBlock", alNameValuePairs);
        Log.e(TAG, "userBlockUnBlock : " + result);
        return result;
    }
    /**
     * Returns in p.o one ArrayList of BlockList combining users blocked by this user and users who
     * blocked this user. Entries carry no flag saying which list they came from, so callers tell
     * them apart by comparing fromId and toId with their own id.
     */
    public static ParsedResponse apiGetBlockList(String userid) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", userid));
        String result = getResponse("users/userBlocklist", alNameValuePairs);
        Log.e(TAG, "userBlocklist : " + result);
        ParsedResponse p = new ParsedResponse();
        p.error = false;
        if (!TextUtils.isEmpty(result)) {
            JSONObject objResponse = new JSONObject(result);
            if (!objResponse.isNull("success")) {
                ArrayList<BlockList> blocklist = new ArrayList<BlockList>();
                JSONObject objsuccess = objResponse.getJSONObject("success");
                // getJSONArray throws JSONException if blocked_by_me is absent, so a success
                // object without both arrays fails the whole call rather than setting error.
                JSONArray arrResponseByMe = objsuccess.getJSONArray("blocked_by_me");
                for (int i = 0; i < arrResponseByMe.length(); i++) {
                    BlockList bl = new BlockList();
                    JSONObject objsucc = arrResponseByMe.getJSONObject(i);
                    if (!objsucc.isNull("bfrom_uid")) {
                        bl.fromId = objsucc.getString("bfrom_uid");
                    }
                    if (!objsucc.isNull("bto_uid")) {
                        bl.toId = objsucc.getString("bto_uid");
                    }
                    if (!objsucc.isNull("thread_id")) {
                        bl.threadId = objsucc.getString("thread_id");
                    }
                    blocklist.add(bl);
                }
                // Entries from who_blocked_me are appended after the blocked_by_me entries in the
                // same list.
                JSONArray arrResponseToMe = objsuccess.getJSONArray("who_blocked_me");
                for (int i = 0; i < arrResponseToMe.length(); i++) {
                    BlockList bl = new BlockList();
                    JSONObject objsuccme = arrResponseToMe.getJSONObject(i);
                    if (!objsuccme.isNull("bfrom_uid")) {
                        bl.fromId = objsuccme.getString("bfrom_uid");
                    }
                    if (!objsuccme.isNull("bto_uid")) {
                        bl.toId = objsuccme.getString("bto_uid");
                    }
                    if (!objsuccme.isNull("thread_id")) {
                        bl.threadId = objsuccme.getString("thread_id");
                    }
                    blocklist.add(bl);
                }
                p.o = blocklist;
                p.error = false;
            } else {
                p.error = true;
            }
        } else {
            p.error = true;
        }
        return p;
    }

    /**
     * Sets the user's nickname and returns in p.o the message string from the success object, or
     * "" when it has none.
     */
    public static ParsedResponse apiNicknameUpdate(String uid, String nickname) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", uid));
        alNameValuePairs.add(new BasicNameValuePair("nickname", nickname));
        String result = getResponse("users/nicknameupdate/", alNameValuePairs);
        Log.e(TAG, "nicknameupdate : " + result);
        ParsedResponse p = new ParsedResponse();
        p.error = false;
        if (!TextUtils.isEmpty(result)) {
            JSONObject objResponse = new JSONObject(result);
            if (!objResponse.isNull("success")) {
                JSONObject objsucc = objResponse.getJSONObject("success");
                String message = "";
                if (!objsucc.isNull("message")) {
                    message = objsucc.getString("message");
                }
                p.o = message;
                p.error = false;
            } else {
                p.error = true;
            }
        } else {
            p.error = true;
        }
        return p;
    }

    /**
     * Reads a user's nickname, expecting the reply to be a JSON array rather than an object.
     */
    public static ParsedResponse apiGetNickName(String nicknameid) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", nicknameid));
        String result = getResponse("users/userNickname/", alNameValuePairs);
        Log.e(TAG, "userNickname : " + result);
        ParsedResponse p = new ParsedResponse();
        p.error = false;
        if (!TextUtils.isEmpty(result)) {
            // Only the first element is read; an empty array or a missing nickname key makes
            // getJSONObject or getString throw JSONException to the caller.
            p.o = new JSONArray(result).getJSONObject(0).getString("nickname");
            p.error = false;
        } else {
            p.error = true;
        }
        return p;
    }

    /**
     * Sends a report message about a thread to the server, attaching the image at user_img as a
     * file part when that path is non-empty, and returns the success message in p.o.
     */
    public static ParsedResponse apiReport(String user_id,String user_nickname,String user_msg,String thread_id, String user_img) throws Exception {
        ArrayList<NameValuePair> alNameValuePairsFile = new ArrayList<NameValuePair>();
        alNameValuePairsFile.add(new BasicNameValuePair("user_img", user_img));
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        alNameValuePairs.add(new BasicNameValuePair("user_nickname", user_nickname));
        alNameValuePairs.add(new BasicNameValuePair("user_msg", user_msg));
        alNameValuePairs.add(new BasicNameValuePair("thread_id", thread_id));
        String result="";
        // With no image path the report goes as a plain form and user_img is not sent at all.
        if (!TextUtils.isEmpty(user_img)) {
            result = getResponseForFile("users/messagetoadmin/", alNameValuePairs, alNameValuePairsFile);
        } else {
            result = getResponse("users/messagetoadmin/", alNameValuePairs);
        }
        Log.e(TAG, "messagetoadmin : " + result);
        ParsedResponse p = new ParsedResponse();
        p.error = false;
        if (!TextUtils.isEmpty(result)) {
            JSONObject objResponse = new JSONObject(result);
            if (!objResponse.isNull("success")) {
                JSONObject objsucc = objResponse.getJSONObject("success");
                String message = "";
                if (!objsucc.isNull("message")) {
                    message = objsucc.getString("message");
                }
                p.o = message;
                p.error = false;
            } else {
                p.error = true;
            }
        } else {
            p.error = true;
        }
        return p;
    }

    /**
     * Sends the given numbers in one field for messaging by the server; only success or failure is
     * reported, and p.o stays null.
     */
    public static ParsedResponse apiSendMessageOtherUsers(String user_id, String co_numbers) throws Exception {
        ArrayList<NameValuePair> alNameValuePairs = new ArrayList<NameValuePair>();
        alNameValuePairs.add(new BasicNameValuePair("userid", user_id));
        // All numbers travel in this single co_numbers string, in whatever format the caller built
        // it.
        alNameValuePairs.add(new BasicNameValuePair("co_numbers", co_numbers));
        String result = getResponse("users/sendMessageOtherUsers/", alNameValuePairs);
        Log.e(TAG, "sendMessageOtherUsers : " + result);
        ParsedResponse p = new ParsedResponse();
        // Starts as failure, so error turns false only when the reply holds a success key.
        p.error = true;
        if (!TextUtils.isEmpty(result)) {
            JSONObject objResponse = new JSONObject(result);
            if (!objResponse.isNull("success")) {
                p.error = false;
            }
        }
        return p;
    }

}
