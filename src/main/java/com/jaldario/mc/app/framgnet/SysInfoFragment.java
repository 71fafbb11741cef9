/*
 * Shows and clears the records DBHelper holds: refresh reads every row's url and name into a text
 * view, and clear deletes all rows. The list-click and device-change callbacks do nothing.
 */
package com.jaldario.mc.app.framgnet;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.activity.MainActivity;
import com.jaldario.mc.app.common.DBHelper;
import com.jaldario.mc.app.common.NdtSystemApplication;

public class SysInfoFragment extends Fragment implements AdapterView.OnItemClickListener, MainActivity.SurveyFragmentCallBack{

	private static final String TAG = "SysInfoFragment";
	private Button refreshButton;
	private Button clearButton;
	private TextView infoTextView;
	private ListView linkParameterListView;
	private NdtSystemApplication app;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sysinfo, container, false);
		infoTextView = (TextView) view.findViewById(R.id.sysinfo_editText);
		refreshButton = (Button) view.findViewById(R.id.sysinfo_button_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each row is prepended, so the text shows the last row returned first; with no
				// rows the view is emptied.
				String info = "";
				Cursor c = DBHelper.getInstance(null).query();
				while(c.moveToNext()){
					String name = c.getString(c.getColumnIndex("name"));
					String url = c.getString(c.getColumnIndex("url"));
					info = url + " " + name + "\r\n" +info;
				}
				// Closes the cursor once all rows are read to release it.
				c.close();
				infoTextView.setText(info);
			}
		});
		clearButton = (Button) view.findViewById(R.id.sysinfo_button_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only deletes rows; the text view keeps its old contents until the next refresh.
				DBHelper.getInstance(null).delAll();
			}
		});
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Device-list changes reported by MainActivity are ignored here.
	 */
	@Override
	public void onDeviceListChanged() {
		
	}
}
