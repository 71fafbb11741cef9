/*
 * Shows the alarms of the device whose id arrives in the "deviceId" argument, as rows built by a
 * SimpleAdapter. Once the activity exists, it makes sure the application's ResourcesHelper is
 * ready. Then, only in landscape, it runs SelectAlarmTask, which fetches alarms through the
 * application's remote API off the UI thread and turns each one into a row map on the UI thread.
 * onPause cancels a running task and its dialog, and onResume starts a new task if the last one
 * was cancelled. If the downloaded resources are missing, GetResourcesService is started instead
 * and no load begins.
 */
package com.jaldario.mc.app.framgnet;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.caucho.hessian.client.HessianRuntimeException;
import com.jaldario.mc.app.R;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.custom.widget.CustomProgressDialog;
import com.jaldario.mc.app.service.GetResourcesService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;

public class DeviceAlarmFragment extends Fragment {

	private static final String TAG = "DeviceAlarmFragment";// log tag

	private ListView listView;

	private List<Map<String, Object>> listItems;
	private SimpleAdapter adapter;

	/**
	 * Read from the "deviceId" argument in onCreateView, so arguments must be set before the view
	 * is created or getLong is called on null.
	 */
	private long deviceId;// 设备Id

	private NdtSystemApplication app;

	private SelectAlarmTask selectAlarmTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_device_alarm, container, false);

		listView = (ListView) view.findViewById(R.id.alarm_listview);

		// ============获取设备Id============
		deviceId = getArguments().getLong("deviceId");

		listItems = new ArrayList<Map<String, Object>>();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (NdtSystemApplication) getActivity().getApplication();
		// Three paths follow. If a helper already exists, the load runs directly. If resources
		// exist but there is no helper, the helper is built first. If neither exists, only the
		// service is started.
		if (app.getHelper() == null) {
			if (app.getMc_resources() == null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GetResourcesService.class);
				intent.putExtra("action", "com.jaldario.mc.app.RESOURCES_RECEIVER");
				getActivity().startService(intent);
			} else {
				app.setHelper(new ResourcesHelper(app.getMc_resources()));
				// 横屏时才加载报警信息
				if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					selectAlarmTask = new SelectAlarmTask();
					selectAlarmTask.execute();
				}
			}
		} else {
			// 横屏时才加载报警信息
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				selectAlarmTask = new SelectAlarmTask();
				selectAlarmTask.execute();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) also interrupts the worker thread, and cancelling the dialog first sets the
		// task's isCanceled flag through its cancel listener, so either check in the task stops
		// it.
		if (selectAlarmTask != null && selectAlarmTask.getStatus() == AsyncTask.Status.RUNNING) {

			if (selectAlarmTask.getProgressDialog() != null) {
				selectAlarmTask.getProgressDialog().cancel();
			}
			selectAlarmTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load that onPause cancelled starts again.
		if (selectAlarmTask != null && selectAlarmTask.isCancelled()) {
			selectAlarmTask = new SelectAlarmTask();
			selectAlarmTask.execute();
		}
	}

	private class SelectAlarmTask extends AsyncTask<Void, Void, List<Ex_McAlarmInfo>> {
		private CustomProgressDialog progressDialog;

		/**
		 * Set by the dialog's cancel listener, so cancelling the dialog stops the task even when
		 * cancel() on the task itself was never called.
		 */
		private boolean isCanceled;

		public CustomProgressDialog getProgressDialog() {
			return progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// ============显示加载对话框基本设置============
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载中...");
			// ============显示加载对话框============
			progressDialog.show();
			// ============对话框取消时修改共享变量============
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCanceled = true;
				}
			});
		}

		@Override
		protected List<Ex_McAlarmInfo> doInBackground(Void... params) {

			// Catches a cancel that lands between onPreExecute and the start of the background
			// work, before any remote call is made.
			if (isCancelled() || isCanceled) {// 如果此任务已经被cancel或者共享变量已经被修改
				if (progressDialog != null && progressDialog.isShowing()) {// 如果progressDialog在显示，则取消显示
					progressDialog.cancel();
				}
				return null;
			}

			List<Ex_McAlarmInfo> alarms = null;
			// Any failure is logged and the method returns null. A null result makes onPostExecute
			// remove the adapter, leaving the list empty, and show the load-failed toast.
			try {
				I_NdtMcAndroidRemoteApi api = app.getApi();
				if (api != null) {
					// The remote call blocks this worker thread; a null api leaves alarms null,
					// which is then handled like a failed load.
					alarms = api.getAlarms(deviceId);
				}
			} catch (HessianRuntimeException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}

			return alarms;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(List<Ex_McAlarmInfo> result) {

			// AsyncTask calls onCancelled instead of this method after cancel(), so this check
			// mainly catches a dialog cancelled while the fetch ran; the result is then dropped.
			if (isCancelled() || isCanceled) {// 如果此任务已经被cancel或者共享变量已经被修改
				if (progressDialog != null && progressDialog.isShowing()) {// 如果progressDialog在显示，则取消显示
					progressDialog.cancel();
				}
				return;
			}

			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result != null) {
				if (!result.isEmpty()) {// **************只有这种情况才显示列表**************
					if (listItems != null) {
						listItems.clear();
						// ============创建时间显示格式============
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						for (Ex_McAlarmInfo temp : result) {
							if (temp != null) {
								Map<String, Object> listItem = new HashMap<String, Object>();
								// Rows are added only while a helper exists; with no helper, every
								// alarm is skipped and the adapter below shows an empty list with
								// no toast.
								if (app.getHelper() != null) {
									// Every row gets the same device name, looked up again for
									// each alarm from deviceId.
									listItem.put("DeviceName", app.getHelper().getDeviceName(deviceId));
									listItem.put("WarnId", temp.getnWarnID());
									listItem.put("AlarmLevel", temp.getnOverriddenLevel());
									// Uses the 24-hour yyyy-MM-dd HH:mm:ss pattern, so an alarm at
									// 3:07:09 pm shows 15:07:09 as its time part.
									listItem.put("OccuredDate", sdf.format(temp.getOccuredDate()));
									listItem.put("AlarmDescriptions", temp.getOverriddenAlarmDescription());
									listItems.add(listItem);
								}
							}
						}
						if (listView != null) {
							// Each key in the string array fills the view id at the same position
							// in the int array; for example, "AlarmLevel" goes to
							// fragment_alarm_list_alarmlevel.
							adapter = new SimpleAdapter(getActivity(), listItems, R.layout.fragment_device_alarm_list,
									new String[] { "DeviceName", "WarnId", "AlarmLevel", "OccuredDate",
											"AlarmDescriptions" },
									new int[] { R.id.fragment_alarm_list_devicename, R.id.fragment_alarm_list_warnid,
											R.id.fragment_alarm_list_alarmlevel, R.id.fragment_alarm_list_occureddate,
											R.id.fragment_alarm_list_alarmdescription });

							listView.setAdapter(adapter);
						}
					}
				} else {
					// An empty result shows nothing.
					if (listView != null) {
						listView.setAdapter(null);
					}
				}
			} else {
				if (listView != null) {
					listView.setAdapter(null);
				}
				Toast toast = Toast.makeText(getActivity(), R.string.current_alarm_load_failed, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
