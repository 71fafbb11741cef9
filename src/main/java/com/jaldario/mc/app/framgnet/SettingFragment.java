/*
 * Lets the user move devices between an available list and a selected list of at most 20, saving
 * the selected set to an XML file and reloading it into the application object after each move.
 * Both lists hold DeviceSelect rows whose type is 1 while checked and 0 otherwise, and the
 * adapters report checks back through onItemChecked and onItemUnChecked, which refresh the
 * checked-count label. onCreateView wires the buttons and creates empty lists; onActivityCreated,
 * which runs after it, fills the selected list from the stored set and the available list from
 * loaded resources, or starts a service to fetch them when none are loaded.
 */
package com.jaldario.mc.app.framgnet;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.activity.BaseActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.BaseDeviceInfo;
import com.jaldario.mc.app.common.data.DeviceSelect;
import com.jaldario.mc.app.custom.widget.DeviceSelectAdapter;
import com.jaldario.mc.app.service.GetResourcesService;
import com.jaldario.mc.app.service.NdtMcUdpLocalService;

import java.util.ArrayList;
import java.util.List;

import ndt.mc.resources.helper.ImportantDeviceReadhelper;
import ndt.mc.resources.helper.ImportantDeviceWriteHelper;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;

public class SettingFragment extends Fragment implements DeviceSelectAdapter.ItemCheckedCallback {

	private ListView deviceListView;
	private ListView selectedDeviceListView;
	private Button exitButton;
	private Button deleteButton;
	private Button addButton;
	private TextView deviceTipTextView;
	private TextView selectedDeviceTipTextView;
	private BaseAdapter deviceAdapter;
	private BaseAdapter selectedDeviceAdapter;
	/**
	 * Available rows; replaced in onActivityCreated when resources are loaded, so the handlers
	 * read the field on each click rather than keeping a reference.
	 */
	private List<DeviceSelect> deviceList;
	/**
	 * Rows chosen as important; the add handler keeps its size at 20 or below.
	 */
	private List<DeviceSelect> selectedDeviceList;
	/**
	 * Snapshot of the application's stored important devices, used only to seed
	 * selectedDeviceList.
	 */
	private List<BaseDeviceInfo> importantDeviceList;
	private NdtSystemApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		exitButton = (Button) view.findViewById(R.id.exit_button);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeApp();
			}
		});
		deviceListView = (ListView) view.findViewById(R.id.device_listView);
		selectedDeviceListView = (ListView) view
				.findViewById(R.id.selected_device_listView);
		deviceTipTextView = (TextView) view.findViewById(R.id.device_textView);
		// The label counts checked rows in the available list, so it starts at zero.
		deviceTipTextView.setText("已选：0");
		selectedDeviceTipTextView = (TextView) view
				.findViewById(R.id.select_device_textView);
		addButton = (Button) view.findViewById(R.id.add_button);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns without change if the views or lists are not yet set.
				if (deviceListView == null
						|| selectedDeviceListView == null
						|| deviceList == null
						|| selectedDeviceList == null) {
					return;
				}
				// Collects the rows the user has checked (type 1) in the available list.
				List<DeviceSelect> tempList = new ArrayList<DeviceSelect>();
				for (DeviceSelect temp : deviceList) {
					if (temp != null) {
						if (temp.getType() == 1) {
							tempList.add(temp);
						}
					}
				}
				// Moves all checked rows or none: 15 selected plus 6 checked makes 21, so nothing
				// moves and a toast shows the limit, while 15 plus 5 is accepted.
				if (tempList.size() + selectedDeviceList.size() <= 20) {
					// Clears the check before moving so rows arrive unchecked and are not swept
					// back by the next delete.
					for (DeviceSelect temp : tempList) {
						if (temp != null) {
							temp.setType(0);
						}
					}
					selectedDeviceList.addAll(tempList);
					selectedDeviceAdapter.notifyDataSetChanged();
					// Drops the moved rows from the available list; the label resets because no
					// checked rows remain there.
					deviceList.removeAll(tempList);
					deviceAdapter.notifyDataSetChanged();
					deviceTipTextView.setText("已选：0");
					selectedDeviceTipTextView.setText("共"
							+ selectedDeviceList.size() + "个设备");
					// Rebuilds the whole selected set, not just the new rows, so the file mirrors
					// the full selected list after each move.
					List<BaseDeviceInfo> tempInfoList = new ArrayList<BaseDeviceInfo>();
					for (DeviceSelect temp : selectedDeviceList) {
						if (temp != null) {
							tempInfoList.add(temp);
						}
					}
					// Serializes, writes the file, then parses it back so the application's list
					// matches what is on disk.
					String data = ImportantDeviceWriteHelper
							.writeToString(tempInfoList);
					ImportantDeviceWriteHelper.writeToXml(getActivity(), data,
							app.getImportantDeviceFileName());
					app.setImportantDeviceList(ImportantDeviceReadhelper
							.parseXMLFile(getActivity(),
									app.getImportantDeviceFileName()));
				} else {
					Toast toast = Toast.makeText(getActivity(), "不能超过20个设备",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		deleteButton = (Button) view.findViewById(R.id.remove_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (deviceListView == null
						|| selectedDeviceListView == null
						|| deviceList == null
						|| selectedDeviceList == null) {
					return;
				}
				// Unlike add, delete has no size limit, and it clears each checked row's type
				// while collecting it.
				List<DeviceSelect> tempList = new ArrayList<DeviceSelect>();
				for (DeviceSelect temp : selectedDeviceList) {
					if (temp != null) {
						if (temp.getType() == 1) {
							temp.setType(0);
							tempList.add(temp);
						}
					}
				}
				// Returned rows are appended to the end of the available list rather than put back
				// in their earlier position.
				deviceList.addAll(tempList);
				deviceAdapter.notifyDataSetChanged();
				selectedDeviceList.removeAll(tempList);
				selectedDeviceAdapter.notifyDataSetChanged();
				deviceTipTextView.setText("已选：0");
				selectedDeviceTipTextView.setText("共"
						+ selectedDeviceList.size() + "个设备");
				// Persists the smaller selected set the same way add does.
				List<BaseDeviceInfo> tempInfoList = new ArrayList<BaseDeviceInfo>();
				for (DeviceSelect temp : selectedDeviceList) {
					if (temp != null) {
						tempInfoList.add(temp);
					}
				}
				String data = ImportantDeviceWriteHelper
						.writeToString(tempInfoList);
				ImportantDeviceWriteHelper.writeToXml(getActivity(), data,
						app.getImportantDeviceFileName());
				app.setImportantDeviceList(ImportantDeviceReadhelper
						.parseXMLFile(getActivity(),
								app.getImportantDeviceFileName()));
			}
		});
		deviceList = new ArrayList<DeviceSelect>();
		selectedDeviceList = new ArrayList<DeviceSelect>();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click handlers and closeApp use app, so they rely on this having run.
		app = (NdtSystemApplication) getActivity().getApplication();
		importantDeviceList = app.getImportantDeviceList();
		if (importantDeviceList != null) {
			for (BaseDeviceInfo temp : importantDeviceList) {
				if (temp != null && selectedDeviceList != null) {
					// Restored rows start with type 0, unchecked like the rows an add moves here,
					// so delete moves back only the rows the user checks.
					DeviceSelect device = new DeviceSelect(
							temp.getDeviceName(), temp.getDeviceId(), 0);
					selectedDeviceList.add(device);
				}
			}
		}
		// Both adapters get this fragment as the callback, so checking a row updates the label.
		selectedDeviceAdapter = new DeviceSelectAdapter(selectedDeviceList,
				getActivity(), this);
		if (selectedDeviceListView != null) {
			selectedDeviceListView.setAdapter(selectedDeviceAdapter);
		}
		selectedDeviceTipTextView.setText("共" + selectedDeviceList.size()
				+ "个设备");
		// With resources loaded, builds an unchecked row for each device.
		if (app.getMc_resources() != null) {
			List<Ex_DeviceInfo> tempList = app.getMc_resources().getDevices();
			List<DeviceSelect> tempDeviceList = new ArrayList<DeviceSelect>();
			for (Ex_DeviceInfo temp : tempList) {
				DeviceSelect sel = new DeviceSelect(temp.getName(),
						temp.getID(), 0);
				tempDeviceList.add(sel);
			}
			// Replaces the empty list made in onCreateView; removeAll then drops rows equal to an
			// already selected one.
			deviceList = tempDeviceList;
			deviceList.removeAll(selectedDeviceList);
			deviceAdapter = new DeviceSelectAdapter(deviceList,
					getActivity(), this);
			if (deviceListView != null) {
				deviceListView.setAdapter(deviceAdapter);
			}
			// Returning here means the fetch service below is started only when resources are
			// missing.
			return;
		}
		// Without loaded resources the device list starts empty, holding only the rows that delete
		// moves back, and the service is started.
		deviceAdapter = new DeviceSelectAdapter(deviceList, getActivity(), this);
		if (deviceListView != null) {
			deviceListView.setAdapter(deviceAdapter);
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), GetResourcesService.class);
		intent.putExtra("action", "com.jaldario.mc.app.RESOURCES_RECEIVER");
		getActivity().startService(intent);
	}

	/**
	 * Shuts the app down in three steps: a broadcast carrying the stop command, stopping the check
	 * service by its action, then the BaseActivity.EXIT broadcast.
	 */
	public void closeApp() {
		Intent intent = new Intent();
		intent.setAction("AAAAA");
		intent.putExtra("cmd", NdtMcUdpLocalService.CMD_STOP_SERVICE);
		getActivity().sendBroadcast(intent);
		Intent checkServiceIntent = new Intent();
		checkServiceIntent.setAction(app.getCHECK_SERVICE());
		// Setting the package makes the intent explicit, which newer Android releases require for
		// stopService.
		checkServiceIntent.setPackage(getActivity().getPackageName());
		getActivity().stopService(checkServiceIntent);
		Intent i = new Intent();
		i.setAction(BaseActivity.EXIT);
		getActivity().sendBroadcast(i);
	}

	@Override
	public void onItemChecked() {
		// Recounts checked rows in the available list instead of keeping a running count, so the
		// label stays right however many rows change; checks in the selected list do not affect
		// it.
		int count = 0;
		if (deviceList != null) {
			for (DeviceSelect temp : deviceList) {
				if (temp != null) {
					if (temp.getType() == 1) {
						count++;
					}
				}
			}
			deviceTipTextView.setText("已选：" + count);
		}
	}

	@Override
	public void onItemUnChecked() {
		// Same recount as onItemChecked, for the uncheck case.
		int count = 0;
		if (deviceList != null) {
			for (DeviceSelect temp : deviceList) {
				if (temp != null) {
					if (temp.getType() == 1) {
						count++;
					}
				}
			}
			deviceTipTextView.setText("已选：" + count);
		}
	}

}
