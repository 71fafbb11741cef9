/*
 * Checks the SysInfo screen's heartbeat log, kept in a SQLite table through DBHelper. Rows are
 * logged while the server sends heartbeats, the refresh button shows them newest first, and the
 * clear button empties the table. rows() reads the table directly, oldest first, so that it can be
 * compared with the screen's text.
 */
package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.jaldario.mc.app.common.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ndt.mc.server.stub.McServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SysInfo screen: the heartbeat log kept in SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SysInfoFragmentTest {

	private McServerStub server;
	private TestSupport.Session session;

	@After
	public void stop() {
		TestSupport.shutDown(session, server);
	}

	/** The log's rows as "url name", oldest first. */
	private static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		Cursor c = DBHelper.getInstance(null).query();
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex("url")) + " " + c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return rows;
	}

	@Test
	public void refreshListsHeartbeatsNewestFirstAndClearEmptiesTheLog() throws Exception {
		// 心跳每 300 ms 一次，等记录跨过两个不同的秒
		server = new McServerStub(0, TestSupport.DATA_FILE, 300, 0);
		session = TestSupport.login(server);
		TestSupport.openScreen(session.main, R.string.itemSysInfo);
		TestSupport.waitFor(() -> {
			List<String> r = rows();
			// The wait ends once the first and last rows differ, so at least two distinct entries
			// exist.
			return r.size() > 1 && !r.get(0).equals(r.get(r.size() - 1));
		});
		// 替身停止后不再有心跳：等已到达的处理完，表不再变化
		server.stop();
		int[] last = { -1 };
		// Waits until two reads in a row give the same count. The left side reads the old count
		// before the assignment stores the new one, and the starting value of -1 makes the first
		// pass fail.
		TestSupport.waitFor(() -> last[0] == (last[0] = rows().size()));
		List<String> logged = rows();
		assertTrue(logged.get(0).endsWith(" 心跳"));

		TextView text = (TextView) session.main.findViewById(R.id.sysinfo_editText);
		session.main.findViewById(R.id.sysinfo_button_refresh).performClick();
		// Refresh joins the rows with CRLF, newest first, so reversing the table's order must
		// match the text.
		List<String> shown = Arrays.asList(text.getText().toString().split("\r\n"));
		List<String> newestFirst = new ArrayList<String>(logged);
		Collections.reverse(newestFirst);
		assertEquals(newestFirst, shown);

		// Clear empties the table but leaves the shown text as it was; only the next refresh shows
		// the empty log as an empty string.
		String before = text.getText().toString();
		session.main.findViewById(R.id.sysinfo_button_clear).performClick();
		assertEquals(0, rows().size());
		assertEquals(before, text.getText().toString());
		session.main.findViewById(R.id.sysinfo_button_refresh).performClick();
		assertEquals("", text.getText().toString());
	}
}
