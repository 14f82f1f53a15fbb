/*
 * The start, not a test: runs the launcher activity that the real manifest names in Robolectric
 * (the Android host) against the server stand-in (stubs.ApiServer, started here on -Dport, 8080,
 * unless one already listens there) and prosody, with the contacts provider stand-in registered.
 * It plays the host only: it starts the activities, services and alarms the app asks for, prints
 * each screen's texts and writes it as target/screens/NN-Activity.png (-Dscreens: the folder).
 * Given -Dphone (and -Dcountry, -Dname) it signs up and types the code the server stand-in printed
 * (-Dcode when the stand-in runs elsewhere); given -Dnickname it sets the nickname and goes home.
 */
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.TelriLia.app.R;
import com.TelriLia.utils.Soap;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import stubs.ApiServer;
import stubs.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private Application app;
	private Activity screen;
	private int shots;
	private final Map<String, ServiceController<?>> services = new HashMap<>();

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(StartApp.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		int port = Integer.getInteger("port", 8080);
		ApiServer server = null;
		try {
			server = ApiServer.start(port);
		} catch (BindException e) {
			System.out.println("Using the server stand-in already on port " + port);
		}
		Soap.BASE_URL = "http://127.0.0.1:" + port + "/api/";
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		String phone = System.getProperty("phone"), nickname = System.getProperty("nickname");
		if (phone == null) {
			return;
		}
		type(R.id.edt_country_code, System.getProperty("country", "1"));
		type(R.id.edt_phone, phone);
		type(R.id.edt_name, System.getProperty("name", ""));
		if (!tap("Confirm")) {
			return;
		}
		type(R.id.edt_code, server != null ? server.codes.get(phone) : System.getProperty("code"));
		if (!tap("Confirm") || nickname == null) {
			return;
		}
		type(R.id.edt_nickname, nickname);
		tap("Confirm");
	}

	/** Taps the button and waits up to 20 s for the next screen; false if none came. */
	private boolean tap(String button) throws Exception {
		System.out.println("> tap " + button);
		Activity from = screen;
		click(screen.findViewById(android.R.id.content), button);
		for (int i = 0; i < 200 && screen == from; i++) {
			host();
			Thread.sleep(100);
		}
		if (screen == from) {
			System.out.println("Still on " + from.getClass().getSimpleName() + ": " + ShadowToast.getTextOfLatestToast());
		}
		return screen != from;
	}

	/** Fires due alarms, runs the started services and the next started activity, as the device would. */
	private void host() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (a.triggerAtTime <= Calendar.getInstance().getTimeInMillis()) {
				alarms.fireAlarm(a);
			}
		}
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			System.out.println("   (starts " + name + ")");
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create());
			}
			services.get(name).withIntent(i).startCommand(0, services.size());
			shadowOf(Looper.getMainLooper()).idle();
		}
		if ((i = shadowOf(app).getNextStartedActivity()) != null) {
			show(i);
		}
	}

	private void show(Intent intent) throws Exception {
		screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		host();
		if (screen.isFinishing()) {
			return;
		}
		View v = screen.findViewById(android.R.id.content);
		android.util.DisplayMetrics d = screen.getResources().getDisplayMetrics();
		v.measure(View.MeasureSpec.makeMeasureSpec(d.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(d.heightPixels, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, d.widthPixels, d.heightPixels);
		System.out.println("== " + screen.getClass().getSimpleName());
		print(v);
		Bitmap b = Bitmap.createBitmap(d.widthPixels, d.heightPixels, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File(System.getProperty("screens", "target/screens"), String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   (" + f + ")");
	}

	private void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
			if (s.length() > 0) {
				s = s.length() > 100 ? s.substring(0, 100) + "..." : s;
				System.out.println("   " + (v instanceof Button ? "[" + s + "]" : v instanceof EditText ? "_" + s + "_" : s));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private boolean click(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText()) && v.isShown()) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void type(int id, String text) {
		System.out.println("> type " + text);
		((EditText) screen.findViewById(id)).setText(text);
	}
}
