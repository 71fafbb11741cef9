/*
 * Checks, in landscape, three things about the login screen without any server: the package's
 * launch intent resolves to the login activity, choosing the config menu item slides open a drawer
 * holding the server settings preferences, and pressing login with an empty password produces the
 * toast asking for one.
 */
package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;

import java.time.Duration;

import com.jaldario.mc.app.activity.LoginPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LoginPageActivityTest {

	@Test
	public void launcherShowsLoginWithServerSettingsDrawer() throws Exception {
		// getLaunchIntentForPackage returns the intent a launcher would use, so the next assertion
		// checks the manifest's launcher entry rather than a class the test picked itself.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jaldario.mc.app");
		assertEquals(LoginPageActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume and makes the activity visible, so the view
		// hierarchy and options menu exist before findViewById and clickMenuItem.
		Activity login = Robolectric.buildActivity(LoginPageActivity.class, launch).setup().get();
		assertNotNull(login.findViewById(R.id.loginButton));

		DrawerLayout drawer = (DrawerLayout) login.findViewById(R.id.sliding_layout);
		shadowOf(login).clickMenuItem(R.id.login_config);
		// the drawer slides in on draw passes: let its animation time pass, then settle it
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
		// A last idle runs whatever the final scroll step posted, so isDrawerOpen reports the
		// settled drawer.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		PreferenceFragment settings = (PreferenceFragment) login.getFragmentManager()
				.findFragmentById(R.id.server_settings);
		assertNotNull(settings.findPreference("serverIp"));
		assertNotNull(settings.findPreference("serverPort"));

		((EditText) login.findViewById(R.id.passwordEditText)).setText("");
		login.findViewById(R.id.loginButton).performClick();
		// waitFor polls until some toast exists, so the assertion holds whether the toast is shown
		// during the click or after it.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
	}
}
