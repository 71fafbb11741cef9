/*
 * Exercises the Survey screen after a real login against an McServerStub. It covers the device
 * list with each row's alarm level and red or green light, paging by pull-to-refresh, live alarm
 * notifications, the grid of monitored parameters and the round dial progress bars. startServer
 * only starts the server and each test logs in itself, so a test can first seed the
 * important-device list or the monitor file; stop then shuts both down. Helpers read the screen
 * back as plain strings such as "name level light". pull calls the list's refresh listener
 * directly, and holdAlarmCalls wraps the app's remote API in a proxy that can block alarm queries.
 */
package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaldario.mc.app.activity.DeviceAlarmActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.BaseDeviceInfo;
import com.jaldario.mc.app.common.data.ParameterMonitorInfo;
import com.jaldario.mc.app.custom.widget.CustomRoundProgressBar;
import com.jaldario.mc.app.framgnet.SurveyFragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ParameterMonitorReadHelper;
import ndt.mc.resources.helper.ParameterMonitorWriteHelper;
import ndt.mc.server.stub.McServerStub;
import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McAlarmNotificationRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Survey screen against the stand-in server: device list, live updates, monitor grid and dials. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SurveyFragmentTest {

	/**
	 * These are three parameter OIDs used by the monitor tests. TIME is a regex for a refresh time
	 * of the form yyyy-MM-dd HH:mm:ss.
	 */
	private static final String OUTPUT = "1.3.6.1.4.1.17409.1.2.1", LIMIT = "1.3.6.1.4.1.17409.1.2.3",
			BIAS = "1.3.6.1.4.1.17409.2.2.3", TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	private McServerStub server;
	private TestSupport.Session session;
	private NdtSystemApplication app;

	@Before
	public void startServer() throws Exception {
		server = McServerStub.start(0, TestSupport.DATA_FILE);
		app = (NdtSystemApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		// session is still null when a test fails before logging in, and shutDown then only stops
		// the server.
		TestSupport.shutDown(session, server);
	}

	@Test
	public void listShowsAlarmStatesAndRedRowOpensTheDeviceAlarms() throws Exception {
		login();
		assertEquals("光放大器-01 无报警 green", row(0));
		assertEquals("光放大器-02 3 red", row(1)); // levels 3 and 1: the highest
		assertTrue(time(1).matches(TIME));
		// no monitor file yet: an empty one is written
		assertEquals(0, ParameterMonitorReadHelper.parseXMLFile(app, app.getParameterMonitorFileName()).size());

		// Item positions count the list's header at 0, so position 1 is row 0, which has no alarm
		// and opens nothing. Position 2 is the red row 1, which opens DeviceAlarmActivity.
		list().performItemClick(null, 1, 0);
		assertNull(shadowOf(session.main).getNextStartedActivity());
		list().performItemClick(null, 2, 0);
		Intent intent = shadowOf(session.main).getNextStartedActivity();
		assertEquals(DeviceAlarmActivity.class.getName(), intent.getComponent().getClassName());
		Activity alarms = Robolectric.buildActivity(DeviceAlarmActivity.class, intent).setup().get();
		assertEquals("光放大器-02", text(alarms.getWindow().getDecorView(), R.id.textView_name));
		assertTrue(text(alarms.getWindow().getDecorView(), R.id.textView_descriptions).contains("EDFA"));
		ListView alarmList = (ListView) alarms.findViewById(R.id.alarm_listview);
		// The alarm list gets its adapter only after the server answers, so the wait is for it to
		// become non-null.
		TestSupport.waitFor(() -> alarmList.getAdapter() != null);
		assertEquals(2, alarmList.getAdapter().getCount());
		View first = alarmList.getAdapter().getView(0, null, alarmList);
		// The first alarm row, joined as id, level and description.
		assertEquals("1 3 输入光功率过低", text(first, R.id.fragment_alarm_list_warnid) + " "
				+ text(first, R.id.fragment_alarm_list_alarmlevel) + " " + text(first, R.id.fragment_alarm_list_alarmdescription));
	}

	@Test
	public void importantDevicesFirstPagingByTwentyAndFailedReload() throws Exception {
		// Devices 2013 and 1005 are set as important before login, and the list shows them first,
		// ahead of the regular order that starts at 1001.
		app.setImportantDeviceList(List.of(device(2013), device(1005)));
		login();
		assertEquals("光发射机-13 无报警 green", row(0));
		assertEquals("光放大器-05 2 red", row(1));
		assertEquals("光放大器-01 无报警 green", row(2));
		// A pull-up loads the next page: the 20 shown plus the remaining 6 of 26.
		pull(false);
		TestSupport.waitFor(() -> count().equals("共计26数据，已显示26条"));
		assertEquals(26, rows().getCount());
		assertEquals("光发射机-12 无报警 green", row(25));
		assertTrue(time(25).matches(TIME));
		// A pull-down reloads from the first page, so the count drops back to 20 rows.
		pull(true);
		TestSupport.waitFor(() -> count().equals("共计26数据，已显示20条") && rows().getCount() == 20);

		// With the server stopped, the reload fails. The refresh-failed toast shows, the wrapped
		// row adapter becomes null, and the refresh indicator stops.
		server.stop();
		pull(true);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.refresh_failed), ShadowToast.getTextOfLatestToast());
		assertNull(rows());
		assertFalse(refreshView().isRefreshing());
		// A failed pull-up leaves the previous count text as it was.
		pull(false);
		TestSupport.waitFor(() -> !refreshView().isRefreshing());
		assertEquals("共计26数据，已显示20条", count());
	}

	@Test
	public void loadsCutShortByAPauseRunAgainOnResume() throws Exception {
		login();
		list().performItemClick(null, 2, 0);
		Intent intent = shadowOf(session.main).getNextStartedActivity();
		// The alarm query made when the activity is created is held until after the pause, which
		// cuts that load short. The two alarms can only appear if the resume starts the load
		// again.
		CountDownLatch answer = holdAlarmCalls();
		ActivityController<DeviceAlarmActivity> alarms = Robolectric.buildActivity(DeviceAlarmActivity.class, intent).setup();
		alarms.pause();
		answer.countDown();
		alarms.resume();
		ListView alarmList = (ListView) alarms.get().findViewById(R.id.alarm_listview);
		TestSupport.waitFor(() -> alarmList.getAdapter() != null);
		assertEquals(2, alarmList.getAdapter().getCount());

		TestSupport.openScreen(session.main, R.string.itemSetting);
		// The same case for the main screen: the Survey's alarm queries are held as it reopens and
		// released while it is paused. Only the reload on resume brings the count to 20 of 26.
		answer = holdAlarmCalls();
		TestSupport.openScreen(session.main, R.string.itemSurvey);
		// the host pauses and resumes the main screen, as its controller would
		Method pause = Activity.class.getDeclaredMethod("performPause");
		// performPause and performResume are not public, so they are made accessible and invoked
		// directly. The boolean and String arguments match the signature looked up here.
		Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
		pause.setAccessible(true);
		resume.setAccessible(true);
		pause.invoke(session.main);
		answer.countDown();
		resume.invoke(session.main, false, "test");
		TestSupport.waitFor(() -> count().equals("共计26数据，已显示20条"));
	}

	@Test
	public void alarmsRaisedAndConfirmedAtTheServerUpdateTheRows() throws Exception {
		login();
		// Alarms raised at the server reach the rows asynchronously, so each check waits. The
		// level shown follows the highest level raised, 2 and then 4, and confirming clears both
		// 1001 and 1002 to green.
		server.raiseAlarm(1001, 2, "输出光功率过低");
		TestSupport.waitFor(() -> row(0).equals("光放大器-01 2 red"));
		server.raiseAlarm(1001, 4, "泵浦关闭");
		TestSupport.waitFor(() -> row(0).equals("光放大器-01 4 red"));
		server.confirmAlarms(1001);
		server.confirmAlarms(1002);
		TestSupport.waitFor(() -> row(0).equals("光放大器-01 无报警 green") && row(1).equals("光放大器-02 无报警 green"));
	}

	@Test
	public void alarmCountKeepsTheHighestLevelAndTurnsGreenAtZero() throws Exception {
		login();
		// deliver posts straight to SurveyFragment.handler and idles the looper, so the row
		// updates before the assertion runs. Operation 1 adds an alarm and operation 3 removes
		// one. Device 1001 gets levels 3 and 1 and shows 3; removing the level-1 alarm keeps 3,
		// and removing the level-3 alarm leaves none and turns the row green.
		deliver(1, 1001, 3);
		deliver(1, 1001, 1);
		assertEquals("光放大器-01 3 red", row(0));
		deliver(3, 1001, 1);
		assertEquals("光放大器-01 3 red", row(0));
		deliver(3, 1001, 3);
		assertEquals("光放大器-01 无报警 green", row(0));
		// counted from the server's list: two alarms of 1002
		deliver(3, 1002, 3);
		assertEquals("光放大器-02 3 red", row(1));
		deliver(3, 1002, 1);
		assertEquals("光放大器-02 无报警 green", row(1));
		// a device beyond the shown rows is counted too, and keeps its highest level
		deliver(1, 2012, 2);
		deliver(1, 2012, 4);
		// Device 2012 lies beyond the first 20 rows. After a pull-up it appears at row 24, still
		// carrying level 4.
		pull(false);
		TestSupport.waitFor(() -> rows().getCount() == 26);
		assertEquals("光发射机-12 4 red", row(24));
		deliver(3, 2012, 2);
		assertEquals("光发射机-12 4 red", row(24));
		deliver(3, 2012, 4);
		assertEquals("光发射机-12 无报警 green", row(24));
	}

	@Test
	public void monitorGridShowsReadingsAndDialsLinkOnlyFloatParameters() throws Exception {
		// loginMonitoring seeds three monitors, which gives three grid cells and three sampling
		// registrations at the server.
		GridLayout grid = loginMonitoring();
		assertEquals("光放大器-01 光功率 输出功率", text(grid.getChildAt(0), R.id.parameter_name_textView));
		assertEquals(3, server.getSamplingCount());
		// Readings arrive from the server's sampling, so the cell values, joined in grid order,
		// are awaited.
		TestSupport.waitFor(() -> cellValues(grid).equals("17.5 45.5 50"));

		CustomRoundProgressBar bar1 = (CustomRoundProgressBar) session.main.findViewById(R.id.roundProgressBar1);
		bar1.performLongClick();
		ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.parameter_listView);
		assertEquals(2, choices.getAdapter().getCount()); // the integer parameter is not offered
		assertEquals("光发射机-01_射频参数_偏置电流", choices.getAdapter().getItem(1));
		// Choosing the second entry stores its OID under the key OID1 in the app settings, and the
		// dial then shows that parameter's reading of 45.5.
		choices.performItemClick(null, 1, 1);
		assertEquals(BIAS, app.getSettings().getString("OID1", ""));
		TestSupport.waitFor(() -> bar1.getProgress() == 45.5f);

		// a new Survey reads the dial's link back from the settings
		TestSupport.openScreen(session.main, R.string.itemSetting);
		// Leaving the Survey for Settings unregisters all three samplings. Returning registers
		// them again, and the dial's link is read back from the settings.
		assertEquals(0, server.getSamplingCount());
		TestSupport.openScreen(session.main, R.string.itemSurvey);
		CustomRoundProgressBar again = (CustomRoundProgressBar) session.main.findViewById(R.id.roundProgressBar1);
		TestSupport.waitFor(() -> again.getProgress() == 45.5f);
		assertEquals(3, server.getSamplingCount());
	}

	@Test
	public void longPressAndClearRemoveMonitoredParameters() throws Exception {
		GridLayout grid = loginMonitoring();
		// Long-pressing the second cell and confirming removes the BIAS monitor. Two cells remain,
		// the saved file keeps OUTPUT and then LIMIT, and the server keeps two samplings.
		grid.getChildAt(1).performLongClick();
		confirm();
		assertEquals(2, grid.getChildCount());
		List<ParameterMonitorInfo> saved = ParameterMonitorReadHelper.parseXMLFile(app, app.getParameterMonitorFileName());
		assertEquals(2, saved.size());
		assertEquals(LIMIT, saved.get(1).getOID());
		assertEquals(2, server.getSamplingCount());

		// Once confirmed, Clear empties the grid, the server's samplings and the saved file.
		session.main.findViewById(R.id.clear_button).performClick();
		confirm();
		assertEquals(0, grid.getChildCount());
		assertEquals(0, server.getSamplingCount());
		assertEquals(0, ParameterMonitorReadHelper.parseXMLFile(app, app.getParameterMonitorFileName()).size());
	}

	@Test
	public void savedMonitorsShowWhenTheirRegistrationFails() throws Exception {
		// With the server down, the reopened Survey still builds a cell for each of the three
		// saved monitors, although registering their samplings fails.
		loginMonitoring();
		server.stop();
		TestSupport.openScreen(session.main, R.string.itemSetting);
		TestSupport.openScreen(session.main, R.string.itemSurvey);
		GridLayout grid = (GridLayout) session.main.findViewById(R.id.parameter_monitor_layout);
		TestSupport.waitFor(() -> grid.getChildCount() == 3);
	}

	/** Logs in with three parameters saved as monitored, as the Parameters screen's toggle saves them. */
	private GridLayout loginMonitoring() throws InterruptedException {
		// The file is written before login with the same helpers the app reads it with, so the
		// Survey finds three monitors when it opens. Two of them belong to device 1001, and LIMIT
		// is saved with catg 2 while the others use 4.
		List<ParameterMonitorInfo> infos = List.of(monitored(1001, "光功率", "输出功率", OUTPUT, 4),
				monitored(2001, "射频参数", "偏置电流", BIAS, 4), monitored(1001, "光功率", "告警门限", LIMIT, 2));
		ParameterMonitorWriteHelper.writeToXml(app, ParameterMonitorWriteHelper.writeToString(infos),
				app.getParameterMonitorFileName());
		login();
		GridLayout grid = (GridLayout) session.main.findViewById(R.id.parameter_monitor_layout);
		TestSupport.waitFor(() -> grid.getChildCount() == 3);
		return grid;
	}

	private void login() throws InterruptedException {
		session = TestSupport.login(server);
		// Login counts as done once the first page shows 20 of the 26 rows.
		TestSupport.waitFor(() -> count().equals("共计26数据，已显示20条"));
	}

	private ListView list() {
		// The pull-to-refresh view holds the actual ListView. Its adapter wraps the row adapter in
		// a HeaderViewListAdapter, which rows() unwraps, so row indices leave out the header.
		return ((PullToRefreshListView) session.main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private Adapter rows() {
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	/** Name, level and light of a shown row. */
	private String row(int i) {
		// The light is read from the row's data map under "Status" and compared with the red
		// drawable id. Any other value counts as green.
		View view = rows().getView(i, null, list());
		Object light = ((Map<?, ?>) rows().getItem(i)).get("Status");
		return text(view, R.id.fragment_survey_list_devicename) + " " + text(view, R.id.fragment_survey_list_level)
				+ (light.equals(R.drawable.red) ? " red" : " green");
	}

	private String time(int i) {
		return text(rows().getView(i, null, list()), R.id.fragment_survey_list_refreshTime);
	}

	private String count() {
		return text(session.main.getWindow().getDecorView(), R.id.count_textview);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String cellValues(GridLayout grid) {
		// Joins each cell's value text with spaces in child order, for example "17.5 45.5 50".
		return IntStream.range(0, grid.getChildCount())
				.mapToObj(i -> text(grid.getChildAt(i), R.id.parameter_value_textView)).collect(Collectors.joining(" "));
	}

	private PullToRefreshListView refreshView() {
		return (PullToRefreshListView) session.main.findViewById(R.id.pull_refresh_list);
	}

	/** A pull on the list, as the pull-to-refresh view reports it to the screen's listener. */
	@SuppressWarnings("unchecked")
	private void pull(boolean down) throws Exception {
		PullToRefreshListView view = refreshView();
		// The view's refreshing state is cleared first. Then the private mOnRefreshListener2 is
		// called directly in place of a touch gesture: down reloads the first page, and up loads
		// the next.
		view.setRefreshing(false);
		OnRefreshListener2<ListView> listener = (OnRefreshListener2<ListView>) field(PullToRefreshBase.class,
				"mOnRefreshListener2").get(view);
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	/** Holds the app's alarm list calls to the stand-in until the latch is counted down. */
	private CountDownLatch holdAlarmCalls() {
		CountDownLatch answer = new CountDownLatch(1);
		I_NdtMcAndroidRemoteApi api = app.getApi();
		// The proxy forwards to the API installed at the time of the call. Methods whose names
		// start with "getAl" wait on the latch first. Rethrowing the cause of an
		// InvocationTargetException gives the app the real API's own exception. The proxy stays
		// installed, and once the latch is counted down it no longer blocks; a second call wraps
		// the first proxy.
		app.setApi((I_NdtMcAndroidRemoteApi) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { I_NdtMcAndroidRemoteApi.class }, (proxy, m, args) -> {
					if (m.getName().startsWith("getAl")) {
						answer.await();
					}
					try {
						return m.invoke(api, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		return answer;
	}

	/** An alarm notification, handed to the Survey as UdpHelper hands it. */
	private void deliver(int operation, long deviceId, int level) {
		// Only the operation code, the device id and the alarm's level are set on the record.
		Ex_McAlarmInfo alarm = new Ex_McAlarmInfo();
		alarm.setnOriginalLevel(level);
		Ex_McAlarmNotificationRecord record = new Ex_McAlarmNotificationRecord();
		record.setnOperationCode(operation);
		record.setDeviceId(deviceId);
		record.setAlarm(alarm);
		SurveyFragment.handler.obtainMessage(SurveyFragment.FLAG, record).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static BaseDeviceInfo device(long id) {
		BaseDeviceInfo device = new BaseDeviceInfo();
		device.setDeviceId(id);
		return device;
	}

	private static ParameterMonitorInfo monitored(long deviceId, String page, String parameter, String oid, int catg) {
		ParameterMonitorInfo info = new ParameterMonitorInfo();
		info.setDeviceId(deviceId);
		// Ids below 2000 take the first name prefix and the others the second, numbered by id %
		// 100. For example, 2001 gives 光发射机-01.
		info.setDeviceName(String.format(deviceId < 2000 ? "光放大器-%02d" : "光发射机-%02d", deviceId % 100));
		info.setPageName(page);
		info.setParameterName(parameter);
		info.setOID(oid);
		info.setCatg(catg);
		return info;
	}
}
