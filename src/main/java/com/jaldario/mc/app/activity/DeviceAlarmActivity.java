/*
 * Shows one device's name and description taken from the launching intent. It hosts a
 * DeviceAlarmFragment, passing the intent's deviceId extra, 0 if absent, as the fragment's
 * deviceId argument.
 */
package com.jaldario.mc.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.framgnet.DeviceAlarmFragment;

public class DeviceAlarmActivity extends BaseActivity {

	private TextView textViewDeviceName;
	private TextView textViewDescriptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_alarm);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		textViewDeviceName = (TextView) findViewById(R.id.textView_name);
		textViewDescriptions = (TextView) findViewById(R.id.textView_descriptions);

		Intent intent = getIntent();
		if (intent != null) {
			textViewDeviceName.setText(intent.getStringExtra("deviceName"));
			textViewDescriptions.setText(intent
					.getStringExtra("deviceDescriptions"));
		}

		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			DeviceAlarmFragment fragment = new DeviceAlarmFragment();
			Bundle bundle = new Bundle();
			bundle.putLong("deviceId", intent.getLongExtra("deviceId", 0L));
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.device_alarm, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button finishes the activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
