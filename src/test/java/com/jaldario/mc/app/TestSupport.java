package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldario.mc.app.activity.LoginPageActivity;
import com.jaldario.mc.app.activity.MainActivity;
import com.jaldario.mc.app.service.NdtMcStatusCheckService;
import com.jaldario.mc.app.service.NdtMcUdpLocalService;
import com.special.ResideMenu.ResideMenuItem;

import java.util.function.BooleanSupplier;

import ndt.mc.server.stub.McServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Runs the app the way Android would here: the stand-in server on 127.0.0.1, the launcher activity,
 * the services the login starts, and the main screen; waits for the app's background work by
 * idling the main looper.
 */
public final class TestSupport {

	public static final String DATA_FILE = "stubs/mcserver/mcserver-data.json";

	/** The app after a login: its main screen and the two services the login started. */
	public static class Session {
		public MainActivity main;
		public Intent udpIntent;
		public ServiceController<NdtMcUdpLocalService> udpService;
		public ServiceController<NdtMcStatusCheckService> checkService;
	}

	private TestSupport() {
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, 15000);
	}

	public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(50);
		}
	}

	/** Points the login's server settings at the stand-in. */
	public static void useServer(McServerStub server) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("serverIp", "127.0.0.1").putString("serverPort", String.valueOf(server.getHttpPort()))
				.commit();
	}

	/** From the launcher: log in with the default password, start the services, open the main screen. */
	public static Session login(McServerStub server) throws InterruptedException {
		useServer(server);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = Robolectric.buildActivity(LoginPageActivity.class, launch).setup().get();
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> login.isFinishing());
		Session session = startServices();
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		session.main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		return session;
	}

	/** Runs the UDP and status-check services that the login started, as the host would run them. */
	public static Session startServices() {
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		Session session = new Session();
		session.udpIntent = shadowApp.getNextStartedService();
		session.udpService = Robolectric.buildService(NdtMcUdpLocalService.class, session.udpIntent).create()
				.startCommand(0, 1);
		Intent checkIntent = shadowApp.getNextStartedService();
		session.checkService = Robolectric.buildService(NdtMcStatusCheckService.class, checkIntent).create()
				.startCommand(0, 1);
		return session;
	}

	/** Opens the side menu from the action bar and taps the item with this title. */
	public static void openScreen(MainActivity main, int titleRes) {
		main.findViewById(R.id.actionbar_menu).performClick();
		findItem(main.getResideMenu(), main.getString(titleRes)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View findItem(View view, String title) {
		if (view instanceof ResideMenuItem && hasText(view, title)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findItem(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Stops the services the login started, as the Settings' Exit does, and the stand-in. */
	public static void shutDown(Session session, McServerStub server) {
		if (session != null) {
			Intent stop = new Intent("AAAAA").putExtra("cmd", 0);
			RuntimeEnvironment.getApplication().sendBroadcast(stop);
			shadowOf(Looper.getMainLooper()).idle();
			session.checkService.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}
}
