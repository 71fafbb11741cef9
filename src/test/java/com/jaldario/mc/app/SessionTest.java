/*
 * Covers a whole session against McServerStub: registration and resource download at login, UDP
 * heartbeats and the link light, a wrong password and an unreachable server, side-menu navigation
 * and rotation, downloading missing resources, the exit command, and resources as bytes. Setup
 * starts a fresh server; most tests log in through TestSupport.login, whose Session gives the main
 * activity, the UDP service intent and the service. Teardown passes session and server to
 * TestSupport.shutDown; the exit test clears session once it has ended the session itself.
 */
package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldario.mc.app.activity.LoginPageActivity;
import com.jaldario.mc.app.activity.MainActivity;
import com.jaldario.mc.app.common.DBHelper;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.framgnet.AlarmFragment;
import com.jaldario.mc.app.framgnet.ParameterFragment;
import com.jaldario.mc.app.framgnet.SamplingFragment;
import com.jaldario.mc.app.framgnet.SettingFragment;
import com.jaldario.mc.app.framgnet.SurveyFragment;
import com.jaldario.mc.app.framgnet.SysInfoFragment;
import com.jaldario.mc.app.service.GetResourcesService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.server.stub.McServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Login, the main screen, the services and the resources, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SessionTest {

	private McServerStub server;
	private TestSupport.Session session;
	private NdtSystemApplication app;

	@Before
	public void startServer() throws Exception {
		// A new server per test, built from the shared data file.
		server = McServerStub.start(0, TestSupport.DATA_FILE);
		app = (NdtSystemApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		TestSupport.shutDown(session, server);
	}

	@Test
	public void loginRegistersDownloadsAndStartsServices() throws Exception {
		session = TestSupport.login(server);
		// The id the app registered under travels on the UDP service intent; the server confirms
		// it is registered.
		long appId = session.udpIntent.getLongExtra("appId", 0);
		assertTrue(server.isRegistered(appId));
		assertEquals(26, app.getMc_resources().getDevices().size());
		// The app's stored server port is the stub's UDP port, the one heartbeats are sent to.
		assertEquals(server.getUdpPort(), app.getServerPort());
		assertTrue(session.main.getFragmentManager().findFragmentByTag("fragment") instanceof SurveyFragment);
		// heartbeats reach the UDP service on the registered port: logged, and the link light turns green
		View light = session.main.findViewById(R.id.link_status);
		// Heartbeats arrive off the main thread, so the test polls until the light's background
		// turns green.
		TestSupport.waitFor(() -> ((ColorDrawable) light.getBackground()).getColor() == Color.GREEN);
		// Each heartbeat is logged in the local database; the first row's name is the heartbeat
		// entry.
		Cursor rows = DBHelper.getInstance(null).query();
		assertTrue(rows.moveToFirst());
		assertEquals("心跳", rows.getString(rows.getColumnIndex("name")));
		rows.close();
		// 20 s without heartbeats: red
		server.stop();
		// The 30,000 ms timeout leaves margin over the 20 s of silence after which the light turns
		// red.
		TestSupport.waitFor(() -> ((ColorDrawable) light.getBackground()).getColor() == Color.RED, 30000);
	}

	@Test
	public void wrongPasswordAndUnreachableServerAreRefused() throws Exception {
		// Points the login settings at this server without logging in.
		TestSupport.useServer(server);
		Activity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
		((EditText) login.findViewById(R.id.passwordEditText)).setText("abc");
		login.findViewById(R.id.loginButton).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());

		// With the server stopped, even the right password ends in the link-failure toast, and the
		// login activity stays open.
		server.stop();
		// Reset so the wait sees the new toast rather than the wrong-password one still recorded.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.passwordEditText)).setText("ndt");
		login.findViewById(R.id.loginButton).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.link_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void sideMenuOpensEachScreenAndBackKeepsTheActivity() throws Exception {
		session = TestSupport.login(server);
		int[] items = { R.string.itemAlarms, R.string.itemSampling, R.string.itemParameter, R.string.itemSetting,
				R.string.itemSysInfo, R.string.itemSurvey };
		Class<?>[] screens = { AlarmFragment.class, SamplingFragment.class, ParameterFragment.class,
				SettingFragment.class, SysInfoFragment.class, SurveyFragment.class };
		// Each menu item replaces the fragment tagged "fragment" with its screen and closes the
		// side menu.
		for (int i = 0; i < items.length; i++) {
			TestSupport.openScreen(session.main, items[i]);
			Fragment shown = session.main.getFragmentManager().findFragmentByTag("fragment");
			assertEquals(screens[i], shown.getClass());
			assertFalse(session.main.getResideMenu().isOpened());
		}
		// Back on the main screen keeps the activity running.
		session.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(session.main.isFinishing());

		// 旋转后重建：恢复的概况页即当前页，点概况不再重建
		ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		// recreate() destroys and rebuilds the activity with its saved state; the same instance
		// after choosing Survey again shows the restored fragment was kept, not replaced.
		Fragment restored = rotated.get().getFragmentManager().findFragmentByTag("fragment");
		TestSupport.openScreen(rotated.get(), R.string.itemSurvey);
		assertSame(restored, rotated.get().getFragmentManager().findFragmentByTag("fragment"));
	}

	@Test
	public void screenWithoutResourcesDownloadsThemAndRefreshes() throws Exception {
		session = TestSupport.login(server);
		// Clearing both resources and helper makes the parameters screen start a download.
		app.setMc_resources(null);
		app.setHelper(null);
		TestSupport.openScreen(session.main, R.string.itemParameter);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(GetResourcesService.class.getName(), download.getComponent().getClassName());
		// Robolectric does not run started services, so the test builds the service from the
		// recorded intent and starts it; the list then fills with all 26 devices.
		Robolectric.buildService(GetResourcesService.class, download).create().startCommand(0, 1);
		ListView devices = (ListView) session.main.findViewById(R.id.fragment_parameter_devicelist);
		TestSupport.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 26);
	}

	@Test
	public void exitCommandUnregistersAndFreesThePort() throws Exception {
		session = TestSupport.login(server);
		long appId = session.udpIntent.getLongExtra("appId", 0);
		int port = session.udpIntent.getIntExtra("localUdpBindingPort", 0);
		// Broadcasts action AAAAA with cmd 0; idling runs the receiver, after which the UDP
		// service has stopped itself.
		app.sendBroadcast(new Intent("AAAAA").putExtra("cmd", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(session.udpService.get()).isStoppedBySelf());
		// the unregistration runs on a thread of its own
		TestSupport.waitFor(() -> !server.isRegistered(appId));
		// the receive thread ends and the registered port is free again
		TestSupport.waitFor(() -> {
			try {
				// Binding the port only succeeds once the service's socket is closed; a
				// SocketException means it is still held.
				new DatagramSocket(port).close();
				return true;
			} catch (SocketException e) {
				return false;
			}
		});
		// Cleared so teardown is not handed the session this test has already ended.
		session = null;
	}

	@Test
	public void resourcesRoundTripAsBytesAndForeignClassesAreRefused() throws Exception {
		session = TestSupport.login(server);
		// Resources are serialized to raw bytes and loaded into a new helper; the device count and
		// a device's name must match the originals.
		ResourcesHelper copy = new ResourcesHelper(app.getHelper().getResourcesInRawBytes());
		assertEquals(app.getMc_resources().getDevices().size(), copy.getResources().getDevices().size());
		long id = app.getMc_resources().getDevices().get(3).getID();
		assertEquals(app.getHelper().getDeviceName(id), copy.getDeviceName(id));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// try-with-resources closes the stream, which writes the gzip trailer before the bytes are
		// read.
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
			out.writeObject(new ConcurrentHashMap<String, String>());
		}
		// A gzip-compressed serialized ConcurrentHashMap is a class other than the resources, and
		// the helper yields null resources for it.
		assertNull(new ResourcesHelper(bytes.toByteArray()).getResources());
	}
}
