/*
 * Stand-in for the app's HTTP server, the one com.TelriLia.utils.Soap posts to under Soap.BASE_URL.
 * Built on the JDK's com.sun.net.httpserver, it keeps users, chat threads, files, blocks, reports,
 * pushes and invitations in memory and answers each users/... call in the JSON shape Soap parses.
 * Codes and invitations are printed to stdout as the SMS that would be sent.
 * By hand: java -cp target/classes stubs.ApiServer 8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
	private final HttpServer http;
	private final Random random = new Random();
	/** uids go on from the clock, so they stay unique between runs (XMPP keeps nn_<uid>). */
	private long lastUid = System.currentTimeMillis() / 1000 % 1000000000;
	private int lastThread, lastMessage, lastFile;
	private final Map<String, Map<String, String>> users = new HashMap<>();
	private final List<Map<String, String>> messages = new ArrayList<>();
	private final List<Map<String, String>> blocks = new ArrayList<>();

	/** What tests read: the last code sent by SMS per phone number, as posted. */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	/** Files kept by upload_media, postChatThread and messagetoadmin, by stored name. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Pushes asked for by chatNotification, reports to the admin, invitations sent by SMS. */
	public final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>(),
			reports = new CopyOnWriteArrayList<>(), invitations = new CopyOnWriteArrayList<>();
	/** What getApiSetting answers: the hours of the chat timer. */
	public final Map<String, String> settings = new ConcurrentHashMap<>(Map.of("hours", "24"));

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/users/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	/** What Soap.BASE_URL is set to. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> in = new HashMap<>();
		Map<String, byte[]> data = new HashMap<>();
		String all = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^;\"]+).*", "$1");
			for (String part : all.split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0)
					continue;
				String head = part.substring(0, h), body = part.substring(h + 4).replaceAll("\r\n\\z", "");
				String name = attr(head, "name"), file = attr(head, "filename");
				if (file != null) {
					in.put("file:" + name, file);
					data.put(name, body.getBytes(ISO_8859_1));
				} else
					in.put(name, new String(body.getBytes(ISO_8859_1), UTF_8));
			}
		} else
			for (String pair : all.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					in.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		Object out;
		synchronized (this) {
			out = answer(ex.getRequestURI().getPath().substring(11).replace("/", ""), in, data);
		}
		byte[] bytes = json(out == null ? error("unknown call") : out).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private Object answer(String call, Map<String, String> in, Map<String, byte[]> data) {
		Map<String, String> u = users.get(in.get("user_id"));
		switch (call) {
		case "add": {
			String phone = in.get("phoneNo");
			if (blank(phone))
				return error("phoneNo missing");
			String key = digits(in.get("countryId")) + digits(phone);
			u = users.values().stream().filter(x -> key.equals(x.get("fullPhoneNo"))).findFirst().orElse(null);
			if (u == null) {
				u = new HashMap<>();
				u.put("uid", String.valueOf(++lastUid));
				u.put("fullPhoneNo", key);
				u.put("createTime", String.valueOf(System.currentTimeMillis() / 1000));
				users.put(u.get("uid"), u);
			}
			String code = String.format("%04d", random.nextInt(10000));
			u.putAll(map("phoneNo", phone, "countryId", in.get("countryId"), "device", in.get("device"),
					"deviceId", in.get("deviceId"), "firstName", in.get("firstname"), "lastName", in.get("lastname"),
					"status", "0", "security_token", UUID.randomUUID().toString(), "authorization_code", code));
			codes.put(phone, code);
			System.out.println("SMS to " + phone + ": your code is " + code);
			return ok(map("uid", u.get("uid"), "security_token", u.get("security_token")));
		}
		case "checkauthoriztion":
			u = user(in);
			if (u == null || !u.get("authorization_code").equals(in.get("authorization_code")))
				return error("wrong code");
			u.put("status", "1");
			return ok(u);
		case "syncContact": {
			if (!users.containsKey(in.get("userid")))
				return error("unknown user");
			List<Object> contacts = new ArrayList<>();
			for (int i = 0; in.containsKey("co_detail[" + i + "][co_no]"); i++) {
				String no = in.get("co_detail[" + i + "][co_no]"), d = digits(no);
				Map<String, String> c = map("phoneNo", no, "is_member", "0");
				for (Map<String, String> m : users.values())
					if (!d.isEmpty() && (d.equals(m.get("fullPhoneNo")) || d.equals(digits(m.get("phoneNo")))))
						c.putAll(map("uid", m.get("uid"), "name", name(m), "is_member", "1"));
				contacts.add(c);
			}
			return map("Contacts", contacts);
		}
		case "nicknameupdate":
			if (u == null || blank(in.get("nickname")))
				return error("unknown user or no nickname");
			u.put("nickname", in.get("nickname"));
			return ok(map("message", "Update Successfully"));
		case "userNickname":
			if (u == null)
				return error("unknown user");
			return List.of(map("user_id", u.get("uid"), "nickname", u.getOrDefault("nickname", "")));
		case "postChatThread": {
			u = user(in);
			if (u == null || !users.containsKey(in.get("To_id")))
				return error("unknown user");
			String thread = in.get("thread_id");
			if (blank(thread) || thread.equals("0"))
				thread = String.valueOf(++lastThread);
			Map<String, String> m = map("grp_chat_id", String.valueOf(++lastMessage), "thread_id", thread,
					"uid", u.get("uid"), "To_id", in.get("To_id"), "msg_type", in.get("msg_type"),
					"message", in.get("message"), "chat_datetime", in.get("date"), "user_name", name(u));
			String media = keep("media_file", in, data);
			if (media != null)
				m.put("media_file", media);
			messages.add(m);
			return ok(map("grp_chat_id", m.get("grp_chat_id"), "thread_id", thread));
		}
		case "GetUnreadChatThread": {
			if (user(in) == null)
				return error("unknown user");
			long last = in.getOrDefault("last_msg_id", "").matches("\\d+") ? Long.parseLong(in.get("last_msg_id")) : 0;
			List<Object> list = new ArrayList<>();
			for (Map<String, String> m : messages)
				if (m.get("thread_id").equals(in.get("thread_id")) && m.get("uid").equals(in.get("From_id"))
						&& m.get("To_id").equals(in.get("To_id")) && Long.parseLong(m.get("grp_chat_id")) > last)
					list.add(m);
			return map("Success", list);
		}
		case "upload_media": {
			if (user(in) == null || !data.containsKey("file"))
				return error("unknown user or no file");
			return ok(map("media_file", keep("file", in, data), "file_type", in.get("file_type")));
		}
		case "removeImage": {
			String file = String.valueOf(in.get("file"));
			if (files.remove(file.substring(file.lastIndexOf('/') + 1)) == null)
				return error("no such file");
			return ok(map("message", "Image removed"));
		}
		case "chatNotification": {
			Map<String, String> to = users.get(in.get("To_id"));
			if (user(in) == null || to == null)
				return error("unknown user");
			Map<String, String> push = new HashMap<>(in);
			push.put("deviceId", to.get("deviceId"));
			pushes.add(push);
			return ok(map("message", "Notification sent"));
		}
		case "getApiSetting":
			return ok(settings);
		case "userBlockUnBlock": {
			String from = in.get("user_id"), to = in.get("block_user_id");
			if (u == null || !users.containsKey(to))
				return error("unknown user");
			blocks.removeIf(b -> b.get("bfrom_uid").equals(from) && b.get("bto_uid").equals(to));
			if ("1".equals(in.get("is_block")))
				blocks.add(map("bfrom_uid", from, "bto_uid", to, "thread_id", in.get("thread_id")));
			return ok(map("message", "1".equals(in.get("is_block")) ? "Blocked" : "Unblocked"));
		}
		case "userBlocklist": {
			if (u == null)
				return error("unknown user");
			List<Object> byMe = new ArrayList<>(), toMe = new ArrayList<>();
			for (Map<String, String> b : blocks) {
				if (b.get("bfrom_uid").equals(u.get("uid")))
					byMe.add(b);
				if (b.get("bto_uid").equals(u.get("uid")))
					toMe.add(b);
			}
			return ok(map("blocked_by_me", byMe, "who_blocked_me", toMe));
		}
		case "messagetoadmin": {
			if (u == null || blank(in.get("user_msg")))
				return error("unknown user or no message");
			Map<String, String> r = map("user_id", in.get("user_id"), "user_nickname", in.get("user_nickname"),
					"user_msg", in.get("user_msg"), "thread_id", in.get("thread_id"));
			String img = keep("user_img", in, data);
			if (img != null)
				r.put("user_img", img);
			reports.add(r);
			return ok(map("message", "Report sent"));
		}
		case "sendMessageOtherUsers": {
			u = users.get(in.get("userid"));
			if (u == null || blank(in.get("co_numbers")))
				return error("unknown user or no numbers");
			for (String no : in.get("co_numbers").split(","))
				if (!blank(no)) {
					invitations.add(map("userid", u.get("uid"), "phoneNo", no.trim()));
					System.out.println("SMS to " + no.trim() + ": " + name(u) + " invites you to chat on TelriLia");
				}
			return ok(map("message", "Invitation sent"));
		}
		default:
			return null;
		}
	}

	/** The user whose uid and security_token were posted, or null. */
	private Map<String, String> user(Map<String, String> in) {
		Map<String, String> u = users.get(in.get("uid"));
		return u != null && u.get("security_token").equals(in.get("security_token")) ? u : null;
	}

	/** Keeps the file posted in the given part under a new name, which it returns; null without one. */
	private String keep(String part, Map<String, String> in, Map<String, byte[]> data) {
		if (!data.containsKey(part))
			return null;
		String name = ++lastFile + "_" + in.get("file:" + part).replaceAll(".*[/\\\\]", "");
		files.put(name, data.get(part));
		return name;
	}

	private static String name(Map<String, String> u) {
		return blank(u.get("nickname")) ? u.get("firstName") : u.get("nickname");
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(Object... kv) {
		Map<String, V> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], (V) kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object o) {
		return map("success", o);
	}

	private static Map<String, Object> error(String message) {
		return map("error", message);
	}

	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return "{" + b + "}";
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o)
				b.append(b.length() == 0 ? "" : ",").append(json(e));
			return "[" + b + "]";
		}
		if (o == null)
			return "null";
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + b + "\"";
	}
}
