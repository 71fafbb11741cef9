/*
 * Robolectric tests, run in the landscape configuration, that start a McServerStub from
 * TestSupport.DATA_FILE, log in through TestSupport and drive the current-alarm and history-alarm
 * screens from the main screen's side menu. Helpers act as a user would: open clicks an alarm
 * button and builds the activity that was started, drag sends touch events to the pull-to-refresh
 * list, and select works the device popups. Each action waits for the toast the screen shows when
 * its background load ends. The session and server are shut down after every test.
 */
package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaldario.mc.app.activity.CurrentAlarmActivity;
import com.jaldario.mc.app.activity.HistoryAlarmActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.BaseDeviceInfo;
import com.jaldario.mc.app.common.data.CurrentAlarmInfo;
import com.jaldario.mc.app.common.data.DeviceSelect;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The Alarms screen: current alarms and history alarms, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AlarmScreensTest {

	private McServerStub server;
	private TestSupport.Session session;
	private NdtSystemApplication app;

	@Before
	public void login() throws Exception {
		server = McServerStub.start(0, TestSupport.DATA_FILE);
		app = (NdtSystemApplication) RuntimeEnvironment.getApplication();
		// open() navigates from the main activity of the session returned here.
		session = TestSupport.login(server);
	}

	@After
	public void stop() {
		TestSupport.shutDown(session, server);
	}

	@Test
	public void currentAlarmsListDevicesWithAlarmsAndReload() throws Exception {
		CurrentAlarmActivity screen = open(R.id.current_alarm_button, CurrentAlarmActivity.class);
		// Only devices with unconfirmed alarms are listed, in ascending id order: once 1001 has an
		// alarm it comes first.
		assertEquals("[1002, 1005, 2003]", deviceIds(screen));
		// 1002 的两条报警，第一条：编号 级别 日期 描述
		ViewGroup alarms = (ViewGroup) adapter(screen).getView(0, null, null).findViewById(R.id.alarm_info_layout);
		assertEquals(2, alarms.getChildCount());
		View first = alarms.getChildAt(0);
		// The date is matched by its shape, not its value, because the data's alarm times are set
		// relative to now; date and time are joined by a hyphen.
		assertTrue((text(first, R.id.warn_id_textView) + " " + text(first, R.id.alarm_level_textView) + " "
				+ text(first, R.id.alarm_date_textView) + " " + text(first, R.id.alarm_description_textView))
				.matches("1 3 \\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d 输入光功率过低"));

		server.raiseAlarm(1001, 2, "新报警");
		server.confirmAlarms(1005);
		// The server changes reach the screen only through this pull-down reload, which shows the
		// load-success toast.
		assertEquals(screen.getString(R.string.current_alarm_load_success), pull(screen, false));
		assertEquals("[1001, 1002, 2003]", deviceIds(screen));

		// 报警全部确认后刷新：搜索不再显示旧的报警
		for (long id : new long[] { 1001, 1002, 2003 }) {
			server.confirmAlarms(id);
		}
		pull(screen, false);
		// An empty keyword shows every loaded device, so an empty result proves the reload
		// replaced the list the search filters.
		screen.findViewById(R.id.search_button).performClick();
		assertEquals("[]", deviceIds(screen));

		// The action bar's home item finishes the screen.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchIsCaseInsensitiveSubstringAndEmptyShowsAll() throws Exception {
		// 给一台有报警的设备取个带字母的名字，以便检查大小写
		app.getMc_resources().getDevices().stream().filter(d -> d.getID() == 2003).findFirst().get().setName("OTX-Lab");
		// The name is changed before the screen opens, so the screen's first load reads the new
		// name.
		CurrentAlarmActivity screen = open(R.id.current_alarm_button, CurrentAlarmActivity.class);
		EditText keyword = (EditText) screen.findViewById(R.id.search_edittext);
		// Each case pairs a keyword with the expected ids: "x-l" matches OTX-Lab regardless of
		// case and anywhere in the name, and a keyword of only spaces shows everything.
		String[][] cases = { { "x-l", "[2003]" }, { "光放大器", "[1002, 1005]" }, { "  ", "[1002, 1005, 2003]" },
				{ "none", "[]" } };
		for (String[] c : cases) {
			keyword.setText(c[0]);
			screen.findViewById(R.id.search_button).performClick();
			// The keyword is the assertion message, so a failure names the case that failed.
			assertEquals(c[0], c[1], deviceIds(screen));
		}
	}

	@Test
	public void pullEndsWhenItsDialogIsCancelledOrTheScreenPauses() throws Exception {
		ShadowToast.reset();
		// Built directly rather than through open; its first load's toast is awaited before the
		// test pulls.
		ActivityController<CurrentAlarmActivity> controller = Robolectric.buildActivity(CurrentAlarmActivity.class).setup();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		PullToRefreshListView ptr = (PullToRefreshListView) controller.get().findViewById(R.id.pull_refresh_list);
		// 刷新任务先留着，等进度框取消或界面暂停后再跑
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Tasks handed to the AsyncTask executor are collected instead of run, so the test decides
		// when each refresh's background work runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Two rounds: first the refresh's progress dialog is cancelled, then the activity is
		// paused; in each round the held task runs afterwards and the list must leave its
		// refreshing state.
		for (Runnable stop : new Runnable[] { () -> ShadowDialog.getLatestDialog().cancel(), controller::pause }) {
			drag(controller.get(), false);
			TestSupport.waitFor(() -> !tasks.isEmpty());
			stop.run();
			// The held task runs on a separate thread, after the stop has happened.
			new Thread(tasks.remove(0)).start();
			TestSupport.waitFor(() -> !ptr.isRefreshing());
		}
	}

	@Test
	public void historyShowsMostRecentPageAndPagesOlderOnPullUp() throws Exception {
		HistoryAlarmActivity screen = open(R.id.history_alarm_button, HistoryAlarmActivity.class);
		// 26 条历史报警：最近的 20 条，最早的 6 条（118..72 小时前）不在其中
		assertEquals("以上为最近的20条报警", text(screen, R.id.tip_textView));
		assertEquals(20, rows(screen).size());
		assertTrue(rows(screen).contains("光放大器-02/1 输入光功率过低"));
		assertFalse(rows(screen).contains("光放大器-12/1 输入光功率过低"));

		// Pulling up loads the older page: 20 + 6 = 26 rows, and the HashSet check shows that no
		// row was added twice.
		assertEquals(screen.getString(R.string.current_alarm_load_success), pull(screen, true));
		assertEquals("以上为最近的26条报警", text(screen, R.id.tip_textView));
		assertEquals(26, new HashSet<Object>(items(screen)).size());
		// Index 20 is the first row of the older page, so older rows are appended after the recent
		// ones.
		assertEquals("光放大器-12/1 输入光功率过低", rows(screen).get(20));

		pull(screen, true); // 已全部显示：不再查询
		assertEquals(26, rows(screen).size());
		// Pulling down reloads from the start and drops back to the most recent 20.
		pull(screen, false);
		assertEquals(20, rows(screen).size());
		assertEquals("以上为最近的20条报警", text(screen, R.id.tip_textView));
	}

	@Test
	public void queryTakesSelectedDevicesAndPickedSpan() throws Exception {
		// 设置界面选定的重要设备
		app.setImportantDeviceList(Arrays.<BaseDeviceInfo>asList(new DeviceSelect("光放大器-01", 1001, 1),
				new DeviceSelect("光放大器-12", 1012, 1)));
		HistoryAlarmActivity screen = open(R.id.history_alarm_button, HistoryAlarmActivity.class);
		// The important-device popup starts with both saved devices checked; the other-device
		// popup starts with none.
		assertEquals("已选2", text(screen, R.id.important_device_textview));
		assertEquals("已选0", text(screen, R.id.other_device_textview));

		// 默认时段（一天前至今）内只有 1001 的两条（3、20 小时前）
		assertEquals(screen.getString(R.string.current_alarm_load_success), query(screen));
		assertEquals("总共2条数据，已显示2条", text(screen, R.id.tip_textView));
		assertEquals(2, rows(screen).size());

		// 单个取消 1012
		select(screen, R.id.important_device_button, 1);
		assertEquals("已选1", text(screen, R.id.important_device_textview));
		// 全选其他设备，起始时间由选择器取在最早的报警之前
		select(screen, R.id.other_device_button, -1);
		assertEquals("已选24", text(screen, R.id.other_device_textview));
		// Picks a start time before the earliest alarm, so every alarm of the selected devices
		// falls inside the span.
		pickStart(screen);
		// The field shows the hour and minute without zero padding, with two spaces after the
		// date.
		assertEquals("2000-01-01  0:0", text(screen, R.id.begin_time));
		query(screen);
		// 26 history alarms minus the one for 1012, which was unchecked, leaves 25; the query
		// shows a page of 20, and pulling up adds the other 5.
		assertEquals("总共25条数据，已显示20条", text(screen, R.id.tip_textView));
		pull(screen, true);
		assertEquals("总共25条数据，已显示25条", text(screen, R.id.tip_textView));
		assertEquals(25, new HashSet<Object>(items(screen)).size());
		assertFalse(rows(screen).contains("光放大器-12/1 输入光功率过低"));

		// Clicking the other-device select-all box again unchecks every other device.
		select(screen, R.id.other_device_button, -1);
		// 单个取消去掉的是重要设备自己的全选框：一次点击即全选，再一次全不选
		select(screen, R.id.important_device_button, -1);
		assertEquals("已选2", text(screen, R.id.important_device_textview));
		select(screen, R.id.important_device_button, -1);
		assertEquals("已选0", text(screen, R.id.other_device_textview));
		assertEquals("已选0", text(screen, R.id.important_device_textview));
		// With no device selected the query finds nothing and the screen drops its adapter, so
		// adapter() returns null.
		query(screen);
		assertEquals("总共0条数据，已显示0条", text(screen, R.id.tip_textView));
		assertNull(adapter(screen));
	}

	@Test
	public void pullDownShowsRowsAgainAfterAnEmptyQuery() throws Exception {
		app.setImportantDeviceList(Arrays.<BaseDeviceInfo>asList(new DeviceSelect("光放大器-12", 1012, 1)));
		HistoryAlarmActivity screen = open(R.id.history_alarm_button, HistoryAlarmActivity.class);
		((EditText) screen.findViewById(R.id.end_time)).setText("2099-01-01  00:00");
		query(screen);
		assertEquals("总共0条数据，已显示0条", text(screen, R.id.tip_textView));
		// The end time was set far in the future, so this alarm, raised after the empty query,
		// falls inside the span that the pull-down reloads.
		server.raiseAlarm(1012, 2, "新报警");
		pull(screen, false);
		assertEquals("总共1条数据，已显示1条", text(screen, R.id.tip_textView));
		assertEquals(1, rows(screen).size());
	}

	@Test
	public void startAfterEndOrBadDateIsRefusedWithoutQuery() throws Exception {
		HistoryAlarmActivity screen = open(R.id.history_alarm_button, HistoryAlarmActivity.class);
		// Each case gives a start, an end and the expected toast: a start after its end, then an
		// end that has no time part.
		String[][] cases = { { "2030-01-02  10:00", "2030-01-01  10:00", "开始时间不能在结束时间后面！" },
				{ "2030-01-01  10:00", "2030-01-01", "日期输入有误！" } };
		for (String[] c : cases) {
			((EditText) screen.findViewById(R.id.begin_time)).setText(c[0]);
			((EditText) screen.findViewById(R.id.end_time)).setText(c[1]);
			assertEquals(c[2], query(screen));
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 没有查询的进度框
		}
	}

	@Test
	public void serverDownShowsLoadFailedAndEmptyLists() throws Exception {
		// Stopping the server first makes the first load of both screens fail.
		server.stop();
		CurrentAlarmActivity current = open(R.id.current_alarm_button, CurrentAlarmActivity.class);
		assertEquals(current.getString(R.string.current_alarm_load_failed), ShadowToast.getTextOfLatestToast());
		assertNull(adapter(current));
		HistoryAlarmActivity history = open(R.id.history_alarm_button, HistoryAlarmActivity.class);
		assertEquals(history.getString(R.string.current_alarm_load_failed), ShadowToast.getTextOfLatestToast());
		assertNull(adapter(history));
		// The history tip stays empty when nothing was loaded.
		assertEquals("", text(history, R.id.tip_textView));
	}

	/** Alarms from the side menu, then the button: the started screen, once its first load toasted. */
	private <T extends Activity> T open(int button, Class<T> type) throws InterruptedException {
		// The button click only records the intent on the main activity; Robolectric then builds
		// and starts the activity from that intent.
		TestSupport.openScreen(session.main, R.string.itemAlarms);
		session.main.findViewById(button).performClick();
		// Reset before the activity is built, so the awaited toast is the result of the new
		// screen's first load.
		ShadowToast.reset();
		T screen = Robolectric.buildActivity(type, shadowOf(session.main).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return screen;
	}

	private static String query(Activity screen) throws InterruptedException {
		return toastAfter(() -> screen.findViewById(R.id.history_button).performClick());
	}

	/** Pulls the list (see drag); returns the toast. */
	private static String pull(Activity screen, boolean up) throws InterruptedException {
		return toastAfter(() -> drag(screen, up));
	}

	/** Drags the list down from its top, or up at its end, as a finger does. */
	private static void drag(Activity screen, boolean up) {
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		// 到顶或到最后一行（列表首尾各有一个加载视图）
		ptr.getRefreshableView().setSelection(up ? ptr.getRefreshableView().getCount() - 2 : 0);
		// Lets the list apply its selection before the touches arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float y = ptr.getHeight() / 2f, sign = up ? -1 : 1;
		// Starts at the middle and moves 40, 80 and then 1000 pixels, a long drag that goes past
		// the pull; the last point repeats as the ACTION_UP.
		float[] path = { y, y + sign * 40, y + sign * 80, y + sign * 1000, y + sign * 1000 };
		for (int i = 0; i < path.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			// Events are 10 ms apart, and x stays at 10.
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 10, path[i], 0));
		}
	}

	private static String toastAfter(Runnable action) throws InterruptedException {
		// Reset first, so waitFor sees only the toast this action causes.
		ShadowToast.reset();
		action.run();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens a device popup, clicks its select-all box (row -1) or one row's box, then Done. */
	private static void select(Activity screen, int button, int row) {
		screen.findViewById(button).performClick();
		// Idles the main looper so the popup is shown before its content view is read.
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
		View box = row < 0 ? popup.findViewById(R.id.device_allCheckBox)
				: ((ListView) popup.findViewById(R.id.device_listView)).getChildAt(row).findViewById(R.id.device_checkBox);
		box.performClick();
		popup.findViewById(R.id.done_button).performClick();
	}

	/** Touches the start field and picks 2000-01-01 00:00 in its dialog. */
	private static void pickStart(Activity screen) {
		// The start field opens its date dialog on a touch-down, not on a click.
		screen.findViewById(R.id.begin_time).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2000, 0, 1);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
		time.setCurrentHour(0);
		time.setCurrentMinute(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen's own adapter, inside the list's header and footer wrapper. */
	private static ListAdapter adapter(Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The list wraps the screen's adapter to add its loading views at the top and bottom;
		// getWrappedAdapter returns the inner adapter, which is null when the screen set none.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<Object> items(Activity screen) {
		List<Object> items = new ArrayList<Object>();
		// The adapter is looked up again on every pass, and a null adapter gives an empty list.
		for (int i = 0; adapter(screen) != null && i < adapter(screen).getCount(); i++) {
			items.add(adapter(screen).getItem(i));
		}
		return items;
	}

	private static String deviceIds(Activity screen) {
		// Only valid on the current-alarm screen, whose items are CurrentAlarmInfo objects.
		return items(screen).stream().map(o -> ((CurrentAlarmInfo) o).getDeviceId()).collect(Collectors.toList()).toString();
	}

	/** History rows as "device/warnId description". */
	private static List<String> rows(Activity screen) {
		// History items are maps keyed by column name.
		return items(screen).stream().map(o -> (Map<?, ?>) o)
				.map(r -> r.get("DeviceName") + "/" + r.get("WarnId") + " " + r.get("AlarmDescription"))
				.collect(Collectors.toList());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}
}
