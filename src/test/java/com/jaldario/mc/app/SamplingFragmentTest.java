/*
 * Tests the sampling screen: a spinner of records, a NumberPicker of hours, a view button that
 * asks the server for a chart through PrintReport, and a tap on the chart that opens it full size
 * in SamplingActivity. Setup wraps the remote API in a proxy that keeps the arguments of the last
 * PrintReport call in printed before forwarding it, so tests can check the chart name, size and
 * time span asked for. view selects a record, presses the view button and checks the toast that
 * reports the load.
 */
package com.jaldario.mc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldario.mc.app.activity.SamplingActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Date;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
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

/** The Sampling screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SamplingFragmentTest {

	private McServerStub server;
	private TestSupport.Session session;
	/** The arguments of the app's last PrintReport call. */
	private Object[] printed;

	@Before
	public void openSampling() throws Exception {
		// A new server per test, built from the shared data file.
		server = McServerStub.start(0, TestSupport.DATA_FILE);
		session = TestSupport.login(server);
		// 记下 PrintReport 的参数，照常交给替身服务器回答
		NdtSystemApplication app = (NdtSystemApplication) RuntimeEnvironment.getApplication();
		I_NdtMcAndroidRemoteApi api = app.getApi();
		// The real API captured above is what the proxy forwards to; calling app.getApi() in the
		// handler would return the proxy itself and recurse.
		app.setApi((I_NdtMcAndroidRemoteApi) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { I_NdtMcAndroidRemoteApi.class }, (proxy, m, args) -> {
					if (m.getName().equals("PrintReport")) {
						printed = args;
					}
					try {
						return m.invoke(api, args);
					} catch (InvocationTargetException e) {
						// Rethrowing the cause of InvocationTargetException gives the app the
						// exception the real call threw.
						throw e.getCause();
					}
				}));
		TestSupport.openScreen(session.main, R.string.itemSampling);
	}

	@After
	public void stop() {
		TestSupport.shutDown(session, server);
	}

	private void view(int record, String toast) throws Exception {
		((Spinner) session.main.findViewById(R.id.sampling_spinner)).setSelection(record);
		// Reset so the wait ends only on the toast this click produces.
		ShadowToast.reset();
		session.main.findViewById(R.id.sampling_view_button).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewFetchesTheChartOfTheLastHoursAndTapOpensItFullSize() throws Exception {
		Spinner spinner = (Spinner) session.main.findViewById(R.id.sampling_spinner);
		// Three records; position 1 is on the RF page.
		assertEquals(3, spinner.getCount());
		TextView page = (TextView) spinner.getAdapter().getView(1, null, spinner)
				.findViewById(R.id.fragment_sampling_list_page);
		assertEquals("射频参数", page.getText().toString());
		NumberPicker hours = (NumberPicker) session.main.findViewById(R.id.sampling_numberPicker);
		assertEquals(1, hours.getMinValue());
		assertEquals(48, hours.getMaxValue());
		// The picker offers 1 to 48 hours and starts at 12.
		assertEquals(12, hours.getValue());

		hours.setValue(3);
		view(1, "加载成功");
		int height = session.main.getResources().getDisplayMetrics().heightPixels;
		// The first argument names the record's chart; the next two are width and height, both the
		// display's height in pixels, which gives a square chart.
		assertEquals("otx-2001-bias", printed[0]);
		assertEquals(height, printed[1]);
		assertEquals(height, printed[2]);
		// The from and to dates span the 3 hours picked: 3 × 3,600,000 = 10,800,000 ms, with 1,000
		// ms of slack for the time between creating the two dates.
		assertEquals(3 * 3600000L, ((Date) printed[4]).getTime() - ((Date) printed[3]).getTime(), 1000);
		ImageView chart = (ImageView) session.main.findViewById(R.id.sampling_view);
		Bitmap shown = ((BitmapDrawable) chart.getDrawable()).getBitmap();
		// The bitmap shown keeps the requested square size.
		assertEquals(height, shown.getWidth());
		assertEquals(height, shown.getHeight());

		// Tapping a loaded chart starts SamplingActivity, which shows the same bitmap full size.
		chart.performClick();
		Intent full = shadowOf(session.main).getNextStartedActivity();
		assertEquals(SamplingActivity.class.getName(), full.getComponent().getClassName());
		SamplingActivity activity = Robolectric.buildActivity(SamplingActivity.class, full).setup().get();
		ImageView fullView = (ImageView) activity.findViewById(R.id.sampling_full_imageView);
		assertEquals(height, ((BitmapDrawable) fullView.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void recordWithoutChartShowsTheBackgroundAndTapOpensNothing() throws Exception {
		// Record 0 loads first so the view holds a chart; record 2 then fails, and the assertions
		// show the failure cleared it.
		view(0, "加载成功");
		view(2, "加载失败");
		ImageView chart = (ImageView) session.main.findViewById(R.id.sampling_view);
		assertNull(chart.getDrawable());
		// The background resource stays visible in place of a chart.
		assertEquals(R.drawable.sampling_bg, shadowOf(chart.getBackground()).getCreatedFromResId());
		chart.performClick();
		// With no chart, a tap starts no activity.
		assertNull(shadowOf(session.main).getNextStartedActivity());
	}
}
