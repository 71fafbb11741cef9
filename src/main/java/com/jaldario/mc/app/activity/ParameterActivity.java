package com.jaldario.mc.app.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.framgnet.ParameterFragmentParameterFragment;

/**
 * Hosts ParameterFragmentParameterFragment for the device page or parameter chosen on the
 * Parameters screen. The launching intent's extras (deviceId, devicePageInfo, deviceParameterInfo,
 * deviceName, isReadAll) become the fragment's arguments.
 */
public class ParameterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameter);

		// Added only on first creation; after recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			Fragment fragment = new ParameterFragmentParameterFragment();
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
					.replace(R.id.parameter_container, fragment).commit();
		}
	}
}
