/*
 * Drives the Settings screen through a real login against an McServerStub. It checks how rows move
 * between the list of all devices and the list of important devices, and how Exit shuts the app
 * down. openSettings gives each test a fresh server, a login and an open Settings screen, and stop
 * shuts the services and the server down afterwards. The important list is read back both from the
 * running application and from a second NdtSystemApplication attached to the same base context.
 * That checks that the list survives a restart without restarting the test process.
 */
package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldario.mc.app.activity.SamplingActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.BaseDeviceInfo;
import com.jaldario.mc.app.service.NdtMcStatusCheckService;

import java.util.ArrayList;
import java.util.List;

import ndt.mc.server.stub.McServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Settings screen against the stand-in server: important devices and Exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SettingFragmentTest {

	private McServerStub server;
	private TestSupport.Session session;
	private NdtSystemApplication app;

	@Before
	public void openSettings() throws Exception {
		// The port argument is 0, and TestSupport.login takes the actual port from getHttpPort to
		// point the app's server settings at it.
		server = McServerStub.start(0, TestSupport.DATA_FILE);
		app = (NdtSystemApplication) RuntimeEnvironment.getApplication();
		session = TestSupport.login(server);
		TestSupport.openScreen(session.main, R.string.itemSetting);
	}

	@After
	public void stop() {
		// shutDown skips the session part when it is null, so a login that fails still lets the
		// server be stopped.
		TestSupport.shutDown(session, server);
	}

	private ListView list(int id) {
		return (ListView) session.main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) session.main.findViewById(id)).getText().toString();
	}

	/** Taps the check boxes of rows from..to-1, as bound by the list's adapter. */
	private void check(ListView list, int from, int to) {
		// Each row view is built anew by getView(i, null, list), so a click only works through the
		// listener the adapter binds for that position. For example, from 0 to 3 taps rows 0, 1
		// and 2.
		for (int i = from; i < to; i++) {
			((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.device_checkBox)).performClick();
		}
	}

	/**
	 * Reduces the devices to their ids, in order, so that lists can be compared with assertEquals.
	 */
	private static List<Long> ids(List<? extends BaseDeviceInfo> devices) {
		List<Long> ids = new ArrayList<Long>();
		for (BaseDeviceInfo d : devices) {
			ids.add(d.getDeviceId());
		}
		return ids;
	}

	@Test
	public void addAndRemoveAreSavedAndReadAfterARestart() throws Exception {
		ListView all = list(R.id.device_listView);
		ListView important = list(R.id.selected_device_listView);
		// The data file yields 26 devices, and none of them is important yet.
		assertEquals(26, all.getAdapter().getCount());
		assertEquals(0, important.getAdapter().getCount());
		check(all, 0, 3);
		assertEquals("已选：3", text(R.id.device_textView));
		session.main.findViewById(R.id.add_button).performClick();
		// Adding moves the three checked rows out, leaving 26 - 3 = 23. The important list then
		// counts 3, and the selection counter drops back to 0.
		assertEquals(23, all.getAdapter().getCount());
		assertEquals("共3个设备", text(R.id.select_device_textView));
		assertEquals("已选：0", text(R.id.device_textView));

		// Row 1 of the important list is the second device added. Removing it puts one row back,
		// 23 + 1 = 24, and leaves ids 1001 and 1003 as important.
		check(important, 1, 2);
		session.main.findViewById(R.id.remove_button).performClick();
		assertEquals(24, all.getAdapter().getCount());
		List<Long> kept = List.of(1001L, 1003L);
		assertEquals(kept, ids(app.getImportantDeviceList()));
		// 重新启动的应用从 ImportantDevice_Config.xml 读回重要设备
		NdtSystemApplication restarted = new NdtSystemApplication();
		// attachBaseContext is protected in ContextWrapper, so reflection hands the new
		// application the test app's base context before onCreate reads the saved list.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
				ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		assertEquals(kept, ids(restarted.getImportantDeviceList()));
		// the screen opened again lists them unchecked: delete moves back only the one checked
		TestSupport.openScreen(session.main, R.string.itemSetting);
		important = list(R.id.selected_device_listView);
		// Both kept devices are listed. Checking only row 0 and removing it drops 1001 and leaves
		// 1003.
		assertEquals(2, important.getAdapter().getCount());
		assertEquals(24, list(R.id.device_listView).getAdapter().getCount());
		check(important, 0, 1);
		session.main.findViewById(R.id.remove_button).performClick();
		assertEquals(List.of(1003L), ids(app.getImportantDeviceList()));
	}

	@Test
	public void savedDevicesCanBeRemovedBeforeTheResourcesAreLoaded() throws Exception {
		// Two devices are made important, and then the app's resources are set to null before the
		// screen reopens. Removing the first must still work: 1002 stays important, and the
		// all-devices list shows just one row.
		check(list(R.id.device_listView), 0, 2);
		session.main.findViewById(R.id.add_button).performClick();
		app.setMc_resources(null);
		TestSupport.openScreen(session.main, R.string.itemSetting);
		check(list(R.id.selected_device_listView), 0, 1);
		session.main.findViewById(R.id.remove_button).performClick();
		assertEquals(List.of(1002L), ids(app.getImportantDeviceList()));
		assertEquals(1, list(R.id.device_listView).getAdapter().getCount());
	}

	@Test
	public void moreThanTwentyImportantDevicesAreRefused() throws Exception {
		ListView all = list(R.id.device_listView);
		// Twenty rows fill the limit exactly. A twenty-first add is refused with a toast and
		// changes nothing: 26 - 20 = 6 rows remain, and twenty stay important.
		check(all, 0, 20);
		session.main.findViewById(R.id.add_button).performClick();
		assertEquals("共20个设备", text(R.id.select_device_textView));
		check(all, 0, 1);
		session.main.findViewById(R.id.add_button).performClick();
		assertEquals("不能超过20个设备", ShadowToast.getTextOfLatestToast());
		assertEquals(6, all.getAdapter().getCount());
		assertEquals(20, list(R.id.selected_device_listView).getAdapter().getCount());
		assertEquals(20, app.getImportantDeviceList().size());
	}

	@Test
	public void exitUnregistersStopsTheServicesAndClosesEveryScreen() throws Exception {
		// The appId extra of the UDP service's start intent is the id the server reports as
		// registered. It is read before Exit so that the unregistration can be awaited afterwards.
		long appId = session.udpIntent.getLongExtra("appId", 0);
		// A second activity is opened to check that Exit finishes screens other than the main one.
		Activity other = Robolectric.buildActivity(SamplingActivity.class).setup().get();
		session.main.findViewById(R.id.exit_button).performClick();
		TestSupport.waitFor(() -> session.main.isFinishing() && other.isFinishing());
		// the UDP service unregisters on a thread of its own
		TestSupport.waitFor(() -> !server.isRegistered(appId));
		assertTrue(shadowOf(session.udpService.get()).isStoppedBySelf());
		// The stopped service's intent is resolved through the package manager to confirm that it
		// names the status-check service.
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(NdtMcStatusCheckService.class.getName(),
				app.getPackageManager().resolveService(stopped, 0).serviceInfo.name);
	}
}
