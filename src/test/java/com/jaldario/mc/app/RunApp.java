/*
 * Performs one login and prints what happens at each stage instead of asserting. The server port
 * comes from the system property mc.serverPort, 18080 if unset. A refused login prints the toast
 * and returns; a successful one starts the services, builds the main activity from the intent the
 * login started, waits for its list and prints one line per device row.
 */
package com.jaldario.mc.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaldario.mc.app.activity.LoginPageActivity;
import com.jaldario.mc.app.activity.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, against a running stand-in server (see README):
 * the launcher activity, the server address typed into the login drawer's settings, the login,
 * and the main screen, printing what it shows. Run it by name; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RunApp {

	@Test
	public void run() throws Exception {
		// Pass -Dmc.serverPort to reach a server on another port.
		String port = System.getProperty("mc.serverPort", "18080");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jaldario.mc.app");
		Activity login = Robolectric.buildActivity(LoginPageActivity.class, launch).setup().get();
		shadowOf(login).clickMenuItem(R.id.login_config);
		// The settings fragment is looked up only after the config menu item has been chosen, as
		// in the login test.
		PreferenceFragment settings = (PreferenceFragment) login.getFragmentManager()
				.findFragmentById(R.id.server_settings);
		((EditTextPreference) settings.findPreference("serverIp")).setText("127.0.0.1");
		((EditTextPreference) settings.findPreference("serverPort")).setText(port);
		System.out.println("login screen: server 127.0.0.1:" + port);
		login.findViewById(R.id.loginButton).performClick();
		// Success finishes the login activity and failure shows a toast; whichever comes first
		// ends the wait.
		TestSupport.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		if (!login.isFinishing()) {
			System.out.println("login screen says: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		// The services are started before the main activity is built from the login's next started
		// intent.
		TestSupport.startServices();
		Intent home = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Waits until the list holds at least two rows before printing.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		System.out.println("main screen: " + main.getTitle() + ", "
				+ ((TextView) main.findViewById(R.id.count_textview)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Only map rows are printed, with device name, level and refresh time; any other
			// entries are skipped.
			if (row instanceof Map) {
				Map<?, ?> item = (Map<?, ?>) row;
				System.out.println("  " + item.get("DeviceName") + "  " + item.get("Level") + "  " + item.get("RefreshTime"));
			}
		}
	}
}
