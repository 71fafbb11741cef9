/*
 * Menu page for alarms: it inflates its layout and wires two buttons that start the current-alarm
 * and history-alarm activities from the host activity. It keeps no state of its own.
 */
package com.jaldario.mc.app.framgnet;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.activity.CurrentAlarmActivity;
import com.jaldario.mc.app.activity.HistoryAlarmActivity;

/**
 * 报警界面：打开当前报警或历史报警。
 */
public class AlarmFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_alarm, container, false);
		view.findViewById(R.id.current_alarm_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getActivity(), CurrentAlarmActivity.class));
					}
				});
		view.findViewById(R.id.history_alarm_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getActivity(), HistoryAlarmActivity.class));
					}
				});
		return view;
	}
}
