/*
 * Lists the devices from the application's downloaded resources and, when one is tapped, shows a
 * ParameterFragmentContentFragment for it as a child fragment in fragment_parameter_content.
 * initDeviceList fills two lists in the same order: row maps for the SimpleAdapter, and
 * BaseDeviceInfo records holding id and name, so a tapped position indexes both. The list is built
 * once the activity exists and the ResourcesHelper is ready, and rebuilt each time
 * onDeviceListChanged is called. If resources are missing, GetResourcesService is started and no
 * list is built.
 */
package com.jaldario.mc.app.framgnet;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.activity.MainActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.BaseDeviceInfo;
import com.jaldario.mc.app.service.GetResourcesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;

public class ParameterFragment extends Fragment implements MainActivity.ParameterFragmentCallBack {

	private ListView deivceListView;

	private List<Map<String, Object>> deviceListItems;
	private SimpleAdapter deviceListAdapter;

	/**
	 * Kept index-aligned with deviceListItems: entries are added together and skipped together for
	 * null devices.
	 */
	private List<BaseDeviceInfo> DeviceInfoList;

	private NdtSystemApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parameter, container, false);

		deivceListView = (ListView) view.findViewById(R.id.fragment_parameter_devicelist);
		deviceListItems = new ArrayList<Map<String, Object>>();
		DeviceInfoList = new ArrayList<BaseDeviceInfo>();
		deivceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (DeviceInfoList != null && !DeviceInfoList.isEmpty()) {
					Fragment fragment = new ParameterFragmentContentFragment();

					Bundle args = new Bundle();
					// This new instance is only a default; it is replaced by the list entry before
					// use.
					BaseDeviceInfo selectedItem = new BaseDeviceInfo();

					// A position past the end of DeviceInfoList shows no fragment.
					if (DeviceInfoList != null && position < DeviceInfoList.size()) {
						selectedItem = DeviceInfoList.get(position);
						if (selectedItem != null) {
							args.putLong("deviceId", selectedItem.getDeviceId());
							args.putString("deviceName", selectedItem.getDeviceName());
							fragment.setArguments(args);

							// replace swaps out any content fragment already showing, so only the
							// most recently tapped device is displayed.
							getChildFragmentManager().beginTransaction()
									.replace(R.id.fragment_parameter_content, fragment).commit();
						}
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (NdtSystemApplication) getActivity().getApplication();
		if (app.getHelper() == null) {
			if (app.getMc_resources() == null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GetResourcesService.class);
				intent.putExtra("action", "com.jaldario.mc.app.RESOURCES_RECEIVER");
				getActivity().startService(intent);
			} else {
				app.setHelper(new ResourcesHelper(app.getMc_resources()));
				initDeviceList();
			}
		} else {
			initDeviceList();
		}

	}

	private void initDeviceList() {
		List<Ex_DeviceInfo> deviceList = null;
		// A failed download still notifies the activity, so the resources may be missing here.
		if (app.getMc_resources() != null) {
			deviceList = app.getMc_resources().getDevices();
		}
		// Both lists are cleared before refilling, so repeated calls from onDeviceListChanged do
		// not duplicate rows.
		if (deivceListView != null && deviceListItems != null && DeviceInfoList != null) {
			deviceListItems.clear();
			DeviceInfoList.clear();
			// With no devices, the lists are emptied and the adapter, if one is shown, is notified.
			if (deviceList != null && !deviceList.isEmpty()) {
				for (Ex_DeviceInfo temp : deviceList) {
					if (temp != null) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("DeviceName", temp.getName());
						deviceListItems.add(listItem);

						BaseDeviceInfo info = new BaseDeviceInfo();
						info.setDeviceId(temp.getID());
						info.setDeviceName(temp.getName());
						DeviceInfoList.add(info);
					}
				}
				// A fresh adapter is set on each non-empty rebuild, so the list view shows the
				// current deviceListItems.
				deviceListAdapter = new SimpleAdapter(getActivity(), deviceListItems,
						R.layout.fragment_parameter_device_list, new String[] { "DeviceName" },
						new int[] { R.id.devicename_textView });

				deivceListView.setAdapter(deviceListAdapter);
			} else if (deviceListAdapter != null) {
				deviceListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDeviceListChanged() {
		initDeviceList();
	}
}
