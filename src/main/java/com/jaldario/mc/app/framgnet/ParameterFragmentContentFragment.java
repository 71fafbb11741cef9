/*
 * Shows the device name from the "deviceName" argument and embeds a ParameterFragmentPageFragment
 * in fragment_parameter_content_page. The child gets the same arguments Bundle, so when
 * ParameterFragment creates this fragment, the child also receives "deviceId" and "deviceName".
 * Arguments must be set before the view is created.
 */
package com.jaldario.mc.app.framgnet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldario.mc.app.R;

public class ParameterFragmentContentFragment extends Fragment {

	private TextView deviceNameTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parameter_content, container, false);

		deviceNameTextView = (TextView) view.findViewById(R.id.device_name_textView);

		Bundle args = getArguments();
		deviceNameTextView.setText(args.getString("deviceName"));

		Fragment parameterContentPage = new ParameterFragmentPageFragment();
		parameterContentPage.setArguments(args);

		getChildFragmentManager().beginTransaction()
				.replace(R.id.fragment_parameter_content_page, parameterContentPage).commit();

		return view;
	}
}
