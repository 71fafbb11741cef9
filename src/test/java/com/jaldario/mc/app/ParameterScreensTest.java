/*
 * Exercises the parameters screen against a McServerStub loaded from TestSupport.DATA_FILE. Each
 * test logs in, opens the screen from the side menu, and drives the device list, page tiles, the
 * popup of parameter names, the ParameterActivity list and its edit dialogs. Setup wraps the app's
 * remote API in a dynamic proxy that records each SetParameter value in written before forwarding
 * the call. The helpers chain: openTile feeds readAll, which feeds startParameterActivity; tap
 * opens a row's dialog; enter and ok press OK and wait, through idle, for a new adapter. Rows are
 * compared as the five texts row extracts.
 */
package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jaldario.mc.app.activity.ParameterActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.ParameterMonitorInfo;
import com.jaldario.mc.app.custom.widget.CustomProgressDialog;
import com.jaldario.mc.app.service.GetResourcesService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ParameterMonitorReadHelper;
import ndt.mc.server.stub.McServerStub;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceParameterValueBuffer;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceParameterValueInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Parameters screen against the stand-in: browse and read, edit and monitor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ParameterScreensTest {

	/**
	 * Positions in the 26-entry device list; the tests read OTX's pages 0 and 1 and EDFA's page 1.
	 */
	private static final int EDFA = 0, OTX = 13; // device list positions of 光放大器-01 and 光发射机-01
	/**
	 * Action of the broadcast the screen listens on for resource download results, with the
	 * boolean extra isDownloadSuccess.
	 */
	private static final String RESOURCES = "com.jaldario.mc.app.RESOURCES_RECEIVER";

	private McServerStub server;
	/**
	 * Holds the logged-in main activity and the UDP service state; stop hands it to
	 * TestSupport.shutDown together with the server.
	 */
	private TestSupport.Session session;
	private NdtSystemApplication app;
	/** Values the app sent with SetParameter, seen on the way to the stand-in. */
	private final List<String> written = new ArrayList<String>();

	@Before
	public void openParameters() throws Exception {
		// A new server per test, built from the shared data file.
		server = McServerStub.start(0, TestSupport.DATA_FILE);
		session = TestSupport.login(server);
		app = (NdtSystemApplication) RuntimeEnvironment.getApplication();
		// the Survey, shown first, writes the (empty) monitor file
		TestSupport.waitFor(() -> new File(app.getFilesDir(), app.getParameterMonitorFileName()).exists());
		// The real API is captured before it is replaced, and the proxy forwards to this captured
		// instance, because calling app.getApi() inside the handler would return the proxy and
		// recurse forever.
		I_NdtMcAndroidRemoteApi api = app.getApi();
		app.setApi((I_NdtMcAndroidRemoteApi) Proxy.newProxyInstance(api.getClass().getClassLoader(),
				new Class<?>[] { I_NdtMcAndroidRemoteApi.class }, (proxy, method, args) -> {
					if (method.getName().equals("SetParameter")) {
						// SetParameter's third argument carries the value; only its string form is
						// kept, which is why written holds "1" for a selection rather than its
						// label.
						written.add(((Ex_DeviceParameterValueInfo) args[2]).getStrValue());
					}
					try {
						// Method.invoke wraps whatever the target throws in
						// InvocationTargetException; rethrowing the cause gives the app the same
						// exception the real API threw.
						return method.invoke(api, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		// The screen is opened only after the proxy is installed, so any API lookup it makes from
		// here on gets the recording proxy.
		TestSupport.openScreen(session.main, R.string.itemParameter);
	}

	@After
	public void stop() {
		// @After runs even when a test fails, so the session and server are always handed to
		// shutDown.
		TestSupport.shutDown(session, server);
	}

	@Test
	public void deviceToPageTilesToReadingOneOrAllParameters() throws Exception {
		ListView devices = (ListView) session.main.findViewById(R.id.fragment_parameter_devicelist);
		// 26 devices come from the data file; OTX picks the transmitter among them.
		assertEquals(26, devices.getAdapter().getCount());
		PopupWindow popup = openTile(OTX, 0);
		TextView name = (TextView) session.main.findViewById(R.id.device_name_textView);
		assertEquals("光发射机-01", name.getText().toString());
		GridLayout tiles = (GridLayout) session.main.findViewById(R.id.fragment_parameter_page_layout);
		// Two page tiles for this device; the second is the RF page, and tiles are square, width
		// equal to height.
		assertEquals(2, tiles.getChildCount());
		assertEquals("射频参数", ((TextView) tiles.getChildAt(1)).getText().toString());
		View tile = tiles.getChildAt(0);
		assertEquals(tile.getLayoutParams().width, tile.getLayoutParams().height);
		// The popup lists the names of the tapped page's parameters, three here.
		ListView names = (ListView) popup.getContentView().findViewById(R.id.parameter_list_listView);
		assertEquals(3, names.getAdapter().getCount());
		assertEquals("增益档位", names.getAdapter().getItem(1));

		// Clicking a single name reads only that parameter: the started intent carries isReadAll
		// false and the list holds one row.
		names.performItemClick(null, 1, 0);
		ListView one = startParameterActivity(false);
		assertEquals(1, one.getAdapter().getCount());
		// The index column is the page position plus one: 增益档位 is item 1 in the popup and shows 2,
		// and 设备标签 at row 2 of the full list shows 3.
		assertEquals(Arrays.asList("增益档位", "2", "true", "Low", "否"), row(one, 0));

		// Read all on the same popup starts a second ParameterActivity, now listing all three
		// parameters.
		popup.getContentView().findViewById(R.id.read_all_button).performClick();
		ListView all = startParameterActivity(true);
		assertEquals(3, all.getAdapter().getCount());
		assertEquals(Arrays.asList("设备标签", "3", "true", "机房A", "否"), row(all, 2));
	}

	@Test
	public void editDialogsWriteChangedValuesAndReread() throws Exception {
		ListView list = readAll(OTX, 0);
		// Row 0 is a boolean read as false, so its dialog preselects the false radio button.
		Dialog bool = tap(list, 0);
		assertEquals("布尔", type(bool));
		assertTrue(((RadioButton) bool.findViewById(R.id.radio_false)).isChecked());
		bool.findViewById(R.id.radio_true).performClick();
		// After the write the list is reread, so row 0 shows true as the device now reports it.
		assertEquals("设置成功！", ok(list, bool));
		assertEquals("true", row(list, 0).get(3));

		// "Low(0)\High(1)": the labels are listed, the read one selected, the value in parentheses written
		Dialog selection = tap(list, 1);
		assertEquals("单选", type(selection));
		Spinner spinner = (Spinner) selection.findViewById(R.id.parameter_spinner);
		assertEquals(Arrays.asList("Low", "High"), Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1)));
		assertEquals(0, spinner.getSelectedItemPosition());
		spinner.setSelection(1);
		assertEquals("设置成功！", ok(list, selection));
		// The boolean went out as "true" and the selection as "1", the number in parentheses of
		// High(1), not its label.
		assertEquals(Arrays.asList("true", "1"), written);
		assertEquals("High", row(list, 1).get(3));
		// Reopening the dialog selects High, so the dialog takes its selection from the reread
		// value.
		assertEquals(1, ((Spinner) tap(list, 1).findViewById(R.id.parameter_spinner)).getSelectedItemPosition());
	}

	@Test
	public void numberFieldsCheckPatternRangeEmptyAndChange() throws Exception {
		ListView list = readAll(EDFA, 1); // 输出功率 float -10.0..25.0, 告警门限 integer 0..100 (50)
		String bad = "输入数值有问题，请检查！";
		// Row 2 is the integer parameter.
		assertEquals("整形", type(tap(list, 2)));
		// Each value fails a different check: "3.0" is not an integer, 101 and -1 lie outside
		// 0..100, and 99999999999 is far out of range and too large for an int; the value itself
		// is the assertion message so a failure names it.
		for (String value : new String[] { "3.0", "101", "-1", "99999999999" }) {
			assertEquals(value, bad, enter(list, 2, value));
		}
		// Spaces alone count as an empty value, so input is trimmed before the empty check.
		assertEquals("不能输入空值！", enter(list, 2, " "));
		assertNull(enter(list, 2, " 50 ")); // unchanged: nothing written, nothing shown
		// 100 is the upper bound itself and is accepted, so the bounds are inclusive.
		assertEquals("设置成功！", enter(list, 2, "100"));
		// "20" lies inside -10.0..25.0 yet is refused, so the float pattern needs a decimal part;
		// 25.5 is just above the upper bound.
		for (String value : new String[] { "20", "25.5" }) {
			assertEquals(value, bad, enter(list, 0, value));
		}
		// -10.0 is exactly the lower bound and is accepted.
		assertEquals("设置成功！", enter(list, 0, "-10.0"));
		// Only the two accepted writes reached the server; refused, empty and unchanged entries
		// sent nothing.
		assertEquals(Arrays.asList("100", "-10.0"), written);
		assertEquals("100", row(list, 2).get(3));
	}

	@Test
	public void readOnlyIsNotWrittenAndServerErrorIsShown() throws Exception {
		ListView list = readAll(OTX, 1); // 激光器温度: read-only float
		Dialog dialog = tap(list, 1);
		EditText field = (EditText) dialog.findViewById(R.id.paramter_editText);
		// Disabled only blocks the user, since setText still changes the field, which lets ok
		// check that a read-only value is never sent.
		assertFalse(field.isEnabled());
		field.setText("30.0");
		assertNull(ok(list, dialog));
		assertTrue(written.isEmpty());
		// a parameter the app took as writable is refused by the server: its error text is shown
		Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(1);
		((Ex_DeviceParameterValueBuffer) item.get("Value")).getTargetParameter().setParameterReadonly(false);
		assertEquals("参数只读，不能设置！", enter(list, 1, "30.0"));
		// The refused write leaves the reread value at 25.0.
		assertEquals("25.0", row(list, 1).get(3));
	}

	@Test
	public void monitorToggleSavesTheParameterForTheSurvey() throws Exception {
		// no monitor file yet, as after a start in portrait, where the Survey writes none
		new File(app.getFilesDir(), app.getParameterMonitorFileName()).delete();
		// The wait for the monitor file in setup has already passed, so deleting it here really
		// leaves none.
		ListView list = readAll(OTX, 0);
		assertEquals(3, list.getAdapter().getCount());
		Dialog dialog = tap(list, 2);
		ToggleButton monitor = (ToggleButton) dialog.findViewById(R.id.paramter_toggleButton);
		assertFalse(monitor.isChecked());
		// Turning monitoring on saves to the local monitor file rather than the server, so no
		// toast is expected.
		monitor.performClick();
		assertNull(ok(list, dialog));
		// Parsing the file back finds one entry with the tapped parameter's device id, device
		// name, page name, parameter name, OID and category.
		List<ParameterMonitorInfo> saved = ParameterMonitorReadHelper.parseXMLFile(app, app.getParameterMonitorFileName());
		assertEquals(1, saved.size());
		ParameterMonitorInfo info = saved.get(0);
		assertEquals(Arrays.asList(2001L, "光发射机-01", "状态", "设备标签", "1.3.6.1.4.1.17409.2.1.3", 5), Arrays.asList(
				info.getDeviceId(), info.getDeviceName(), info.getPageName(), info.getParameterName(), info.getOID(), info.getCatg()));
		assertEquals("是", row(list, 2).get(4));
		// Opening the Survey makes it read the monitor file; it labels the cell with device, page
		// and parameter name joined by spaces.
		TestSupport.openScreen(session.main, R.string.itemSurvey);
		TestSupport.waitFor(() -> {
			TextView cell = (TextView) session.main.findViewById(R.id.parameter_name_textView);
			return cell != null && cell.getText().toString().equals("光发射机-01 状态 设备标签");
		});

		// The toggle opens checked, taken from the saved state; turning it off removes the entry,
		// so parsing the file finds no entries.
		dialog = tap(list, 2);
		monitor = (ToggleButton) dialog.findViewById(R.id.paramter_toggleButton);
		assertTrue(monitor.isChecked());
		monitor.performClick();
		assertNull(ok(list, dialog));
		assertTrue(ParameterMonitorReadHelper.parseXMLFile(app, app.getParameterMonitorFileName()).isEmpty());
		assertEquals("否", row(list, 2).get(4));
	}

	@Test
	public void aRowTheDeviceCouldNotReadOpensNoDialog() throws Exception {
		// resources older than the server's: the page names a parameter the device no longer has
		app.getHelper().getEx_DeviceTypeInfo(2001L).getMetadata().getParameters().get(0).getParameters().get(1)
				.setOID("1.3.6.1.4.1.17409.2.9.9");
		// The device returns nothing for the changed OID, so row 1 shows read success false and
		// the no-value text.
		ListView list = readAll(OTX, 0);
		assertEquals(Arrays.asList("增益档位", "2", "false", "无参数值", "否"), row(list, 1));
		// A readable row's dialog is opened and cancelled first; tap returns the latest dialog, so
		// if row 1 opens none, tap hands back this cancelled one, which is not showing.
		tap(list, 0).findViewById(R.id.negative_button).performClick();
		assertFalse(tap(list, 1).isShowing());
	}

	@Test
	public void deviceListFollowsResourcesWithoutDevicesOrAFailedDownload() throws Exception {
		ListView devices = (ListView) session.main.findViewById(R.id.fragment_parameter_devicelist);
		assertEquals(26, devices.getCount());
		// resources downloaded again, now with no devices, empty the shown list
		app.getMc_resources().getDevices().clear();
		// The broadcast reports success, so the screen rebuilds its list from the now empty device
		// list.
		app.sendBroadcast(new Intent(RESOURCES).putExtra("isDownloadSuccess", true));
		TestSupport.waitFor(() -> devices.getCount() == 0);
		// opened without resources while the server is down: the failed download shows no list
		app.setMc_resources(null);
		app.setHelper(null);
		TestSupport.openScreen(session.main, R.string.itemParameter);
		// Stopping the server before the service runs makes the download fail.
		server.stop();
		// Robolectric only records started services, so the test builds GetResourcesService from
		// the intent the screen sent and runs onStartCommand itself.
		Robolectric.buildService(GetResourcesService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		// The default true means an intent lacking the extra does not count as a failed download.
		TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> RESOURCES.equals(i.getAction()) && !i.getBooleanExtra("isDownloadSuccess", true)));
		// Idling runs the receiver on the main looper before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// After the failed download the list has no adapter at all, not an empty one.
		assertNull(((ListView) session.main.findViewById(R.id.fragment_parameter_devicelist)).getAdapter());
	}

	/** Opens the device's page tile and returns its popup of parameters. */
	private PopupWindow openTile(int device, int page) throws Exception {
		ListView devices = (ListView) session.main.findViewById(R.id.fragment_parameter_devicelist);
		// Selecting a device loads its pages asynchronously; the wait ends once a tile exists at
		// index page.
		devices.performItemClick(null, device, 0);
		TestSupport.waitFor(() -> {
			GridLayout tiles = (GridLayout) session.main.findViewById(R.id.fragment_parameter_page_layout);
			return tiles != null && tiles.getChildCount() > page;
		});
		GridLayout tiles = (GridLayout) session.main.findViewById(R.id.fragment_parameter_page_layout);
		tiles.getChildAt(page).performClick();
		// The tile's popup is the latest popup window recorded by the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private ListView startParameterActivity(boolean readAll) throws Exception {
		Intent intent = shadowOf(session.main).getNextStartedActivity();
		assertEquals(ParameterActivity.class.getName(), intent.getComponent().getClassName());
		// The default !readAll makes a missing extra fail the check whichever mode is expected.
		assertEquals(readAll, intent.getBooleanExtra("isReadAll", !readAll));
		ParameterActivity activity = Robolectric.buildActivity(ParameterActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.fragment_parameter_layout_down_up_listview_down);
		// Waits for an adapter and for all progress dialogs to close, so the list shows the
		// finished read.
		TestSupport.waitFor(() -> list.getAdapter() != null && idle());
		return list;
	}

	private ListView readAll(int device, int page) throws Exception {
		openTile(device, page).getContentView().findViewById(R.id.read_all_button).performClick();
		return startParameterActivity(true);
	}

	private static Dialog tap(ListView list, int position) {
		list.performItemClick(null, position, 0);
		// Returns the most recently created dialog, which is an earlier one if the tap opens none.
		return ShadowDialog.getLatestDialog();
	}

	private static String type(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.parameter_type_textView)).getText().toString();
	}

	/** Presses OK and waits for the write and the re-reads it starts; returns the toast shown, if any. */
	private static String ok(ListView list, Dialog dialog) throws Exception {
		// Kept so the wait can tell the adapter a reread installs from the current one.
		ListAdapter before = list.getAdapter();
		// Reset so a toast from an earlier action cannot be taken for this one; null then means
		// none was shown.
		ShadowToast.reset();
		dialog.findViewById(R.id.positive_button).performClick();
		TestSupport.waitFor(() -> list.getAdapter() != before && idle());
		return ShadowToast.getTextOfLatestToast();
	}

	private static String enter(ListView list, int position, String text) throws Exception {
		Dialog dialog = tap(list, position);
		((EditText) dialog.findViewById(R.id.paramter_editText)).setText(text);
		return ok(list, dialog);
	}

	/** The texts a row shows: name, index, read success, value, monitored. */
	private static List<String> row(ListView list, int position) {
		// getView without a convertView inflates a fresh row for the position, independent of what
		// is on screen.
		View row = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] { R.id.fragment_parameter_list_devicename, R.id.fragment_parameter_list_index,
				R.id.fragment_parameter_list_isReadSuccess, R.id.fragment_parameter_list_value,
				R.id.fragment_parameter_list_isMonitor }) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** No progress dialog is showing: every read and write has come back. */
	private static boolean idle() {
		// getShownDialogs also returns dialogs already dismissed, hence the isShowing check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomProgressDialog && d.isShowing()) {
				return false;
			}
		}
		return true;
	}
}
