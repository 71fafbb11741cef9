/*
 * Shows current alarms grouped by device in a pull-to-refresh list, with a search box that filters
 * the loaded groups by device name. Loading runs in GetAllAlarmsTask, which fetches every alarm
 * from the application's remote API, builds one CurrentAlarmInfo per device from the application's
 * resource info, and attaches each alarm whose source device ID matches. onPostExecute keeps only
 * devices with at least one alarm, stores them in currentAlarmInfoList for the search, and binds
 * them through CurrentAlarmAdapter. The first load starts in onCreate only in landscape and only
 * once a resource helper exists; pulls start further loads, and onPause cancels running ones.
 */
package com.jaldario.mc.app.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianRuntimeException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaldario.mc.app.R;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.CurrentAlarmInfo;
import com.jaldario.mc.app.custom.widget.CustomProgressDialog;
import com.jaldario.mc.app.service.GetResourcesService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;

/**
 * Extends BaseActivity, so an EXIT broadcast finishes it.
 */
public class CurrentAlarmActivity extends BaseActivity {
	private static final String TAG = "CurrentAlarmActivity";
	private Button searchButton;
	private EditText searchEditText;
	/**
	 * Device groups from the last completed load, holding only devices with alarms; the search
	 * filters this list, and it is null before any load and after a failed or empty one.
	 */
	private List<CurrentAlarmInfo> currentAlarmInfoList;
	private PullToRefreshListView mPullRefreshListView;
	private ListView allAlarmsListView;
	private BaseAdapter allAlarmsListAdapter;
	/**
	 * Task started from onCreate for the first load.
	 */
	private GetAllAlarmsTask getAllAlarmsTask;
	private NdtSystemApplication app;
	/**
	 * Holds only the most recent task started by a pull, since each pull overwrites it; onPause
	 * cancels this one if it is running.
	 */
	private GetAllAlarmsTask pullToRefreshTask;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_alarms);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling down from the top of the list triggers a refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Current date and time in abbreviated form, shown as the last-updated
						// text on the start-side loading layout.
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
								label);

						pullToRefreshTask = new GetAllAlarmsTask();
						pullToRefreshTask.execute();
					}
				});

		allAlarmsListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(allAlarmsListView);
		// The list stays empty until a load completes.
		allAlarmsListView.setAdapter(null);

		searchEditText = (EditText) findViewById(R.id.search_edittext);
		searchButton = (Button) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new android.view.View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			public void onClick(View v) {
				if (searchEditText != null) {
					// Matching is a case-insensitive substring test on the device name: keyword
					// "Pump" matches device "main pump 2" because both are lowercased and indexOf
					// returns 5; devices without a name are dropped.
					String keyWords = searchEditText.getText().toString().trim();
					// Before any load has stored a list there is nothing to filter, and the click
					// changes nothing.
					if (currentAlarmInfoList != null) {
						List<CurrentAlarmInfo> tempList = new ArrayList<CurrentAlarmInfo>();
						for (CurrentAlarmInfo temp : currentAlarmInfoList) {
							if (temp != null) {
								String deviceName = temp.getDeviceName();
								if (deviceName != null && keyWords != null) {
									if (deviceName.toLowerCase().indexOf(keyWords.toLowerCase()) > -1)
										tempList.add(temp);
								}
							}
						}
						// A new adapter over the filtered copy replaces the displayed list, while
						// currentAlarmInfoList stays whole, so each later search starts again from
						// every loaded group.
						allAlarmsListAdapter = new CurrentAlarmAdapter(tempList);
						allAlarmsListView.setAdapter(allAlarmsListAdapter);
					}
				}
			}
		});

		// A resource helper must exist before loading. If the application already has one, the
		// load starts now; if only raw resources are cached, the helper is built from them first;
		// if neither is there, GetResourcesService is started and no load runs here.
		app = (NdtSystemApplication) getApplication();
		if (app.getHelper() != null) {
			// The automatic first load runs only in landscape orientation; in portrait the list
			// stays empty until a pull.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getAllAlarmsTask = new GetAllAlarmsTask();
				getAllAlarmsTask.execute();
			}
		} else {
			if (app.getMc_resources() == null) {
				Intent intent = new Intent();
				intent.setClass(this, GetResourcesService.class);
				intent.putExtra("action", "com.jaldario.mc.app.RESOURCES_RECEIVER");
				startService(intent);
			} else {
				app.setHelper(new ResourcesHelper(app.getMc_resources()));
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					getAllAlarmsTask = new GetAllAlarmsTask();
					getAllAlarmsTask.execute();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling the dialog fires its cancel listener, which sets the task's isCanceled flag,
		// and cancel(true) then interrupts the task so onCancelled runs instead of onPostExecute.
		if (getAllAlarmsTask != null
				&& getAllAlarmsTask.getStatus() == AsyncTask.Status.RUNNING) {
			if (getAllAlarmsTask.getProgressDialog() != null) {
				getAllAlarmsTask.getProgressDialog().cancel();
			}
			getAllAlarmsTask.cancel(true);
		}

		if (pullToRefreshTask != null
				&& pullToRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
			if (pullToRefreshTask.getProgressDialog() != null) {
				pullToRefreshTask.getProgressDialog().cancel();
			}
			pullToRefreshTask.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button finishes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Get all current alarms from server thread
	 * 
	 */
	private class GetAllAlarmsTask extends
			AsyncTask<Void, Void, List<CurrentAlarmInfo>> {
		/**
		 * Set by the progress dialog's cancel listener, apart from AsyncTask's own cancelled
		 * state; both are checked before the remote call and again before results are shown.
		 */
		private boolean isCanceled;
		private CustomProgressDialog progressDialog;

		public CustomProgressDialog getProgressDialog() {
			return progressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Created on the UI thread before doInBackground; it stays up until onPostExecute
			// dismisses it or a cancel closes it.
			progressDialog = CustomProgressDialog.createDialog(CurrentAlarmActivity.this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					isCanceled = true;
				}
			});
		}

		@Override
		protected List<CurrentAlarmInfo> doInBackground(Void... params) {
			// A task cancelled before it starts skips the remote call and returns null, closing
			// the dialog if it is still shown.
			if (!this.isCancelled() && !this.isCanceled) {
				List<CurrentAlarmInfo> tempCurrentAlarmInfoList = null;

				try {
					if (app != null) {
						I_NdtMcAndroidRemoteApi api = app.getApi();
						if (api != null) {
							// The result is null when the app, API, alarm list, resources or
							// device list is missing. It is an empty list when the server reports
							// no alarms, and otherwise holds one group per non-null device.
							List<Ex_McAlarmInfo> allAlarms = api.getAllAlarms();
							if (allAlarms != null) {
								// Returning early here skips reading resources, and onPostExecute
								// then treats the empty list as a successful load with nothing to
								// show.
								if (allAlarms.isEmpty()) {
									return new ArrayList<CurrentAlarmInfo>();
								}

								Ex_McResourcesInfo resources = app
										.getMc_resources();
								if (resources != null) {
									List<Ex_DeviceInfo> deviceList = resources
											.getDevices();
									if (deviceList != null) {
										tempCurrentAlarmInfoList = new ArrayList<CurrentAlarmInfo>();

										// Every non-null device gets a group with an empty alarm
										// list, even if no alarm matches it; onPostExecute drops
										// those groups later.
										for (Ex_DeviceInfo device : deviceList) {
											if (device != null) {
												CurrentAlarmInfo temp = new CurrentAlarmInfo();
												temp.setDeviceId(device.getID());
												temp.setDeviceName(device.getName());
												temp.setAllAlarms(new ArrayList<Ex_McAlarmInfo>());
												tempCurrentAlarmInfoList.add(temp);
											}
										}

										for (CurrentAlarmInfo info : tempCurrentAlarmInfoList) {
											if (info != null) {
												for (Ex_McAlarmInfo alarm : allAlarms) {
													if (alarm != null) {
														// Alarms are placed by source device ID. With
														// devices 7 and 9 and alarms from sources 9, 9 and
														// 12, device 9 gets two alarms, device 7 none, and
														// the alarm from 12 goes into no group.
														if (alarm.getSourceDeviceID() == info
																.getDeviceId()) {
															if (info.getAllAlarms() != null) {
																info.getAllAlarms()
																		.add(alarm);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (HessianRuntimeException e) {
					// Both remote call failures and any other exception yield null, which
					// onPostExecute reports as a failed load.
					Log.e(TAG, "从服务器获得当前报警出现HessianRuntimeException异常");
					Log.e(TAG, String.valueOf(e.getMessage()));
					tempCurrentAlarmInfoList = null;
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
					tempCurrentAlarmInfoList = null;
				}

				return tempCurrentAlarmInfoList;
			} else if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			return null;
		}

		@Override
		protected void onPostExecute(List<CurrentAlarmInfo> result) {
			// When cancelled, the list and toasts are left as they are; only the dialog is closed
			// and the pull ends.
			if (!this.isCancelled() && !this.isCanceled) {
				super.onPostExecute(result);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// An empty or failed load leaves nothing for the search to filter.
				currentAlarmInfoList = null;
				// Any non-null result, even an empty one, gets the success toast; only null counts
				// as a failed load.
				if (result != null) {
					if (!result.isEmpty()) {
						List<CurrentAlarmInfo> tempList = new ArrayList<CurrentAlarmInfo>();
						// Groups without alarms are filtered out: from groups for device 7 with no
						// alarms and device 9 with two, only device 9 is listed.
						for (CurrentAlarmInfo temp : result) {
							if (temp != null && temp.getAllAlarms() != null
									&& temp.getAllAlarms().size() > 0) {
								tempList.add(temp);
							}
						}
						currentAlarmInfoList = tempList;
						if (allAlarmsListView != null) {
							allAlarmsListAdapter = new CurrentAlarmAdapter(
									currentAlarmInfoList);
							allAlarmsListView.setAdapter(allAlarmsListAdapter);
						}
					} else {
						if (allAlarmsListView != null) {
							allAlarmsListView.setAdapter(null);
						}
					}

					Toast toast = Toast.makeText(CurrentAlarmActivity.this,
							R.string.current_alarm_load_success,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (allAlarmsListView != null) {
						allAlarmsListView.setAdapter(null);
					}

					Toast toast = Toast.makeText(CurrentAlarmActivity.this,
							R.string.current_alarm_load_failed,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			// On every outcome the pull-to-refresh header is reset, so another pull can start.
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
			}
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after cancel(true) from onPause, so the refresh header
			// must be reset here too.
			if (mPullRefreshListView != null) {
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	/**
	 * CurrentAlarmActivity listview adapter
	 * 
	 */
	private class CurrentAlarmAdapter extends BaseAdapter {
		/**
		 * The adapter keeps the list it was given, which may be the search's filtered copy rather
		 * than the activity's full list.
		 */
		private List<CurrentAlarmInfo> currentAlarmInfoList;
		private LayoutInflater inflater;

		public CurrentAlarmAdapter(List<CurrentAlarmInfo> currentAlarmInfoList) {
			this.currentAlarmInfoList = currentAlarmInfoList;
			inflater = LayoutInflater.from(CurrentAlarmActivity.this);
		}

		@Override
		public int getCount() {
			if (currentAlarmInfoList != null) {
				return currentAlarmInfoList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (currentAlarmInfoList != null) {
				return currentAlarmInfoList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Positions double as item IDs.
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Rows are recycled through the ViewHolder stored as the view's tag; only new rows are
			// inflated and looked up.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				if (inflater != null) {
					convertView = inflater.inflate(
							R.layout.activity_all_alarms_list1, null);
					if (convertView != null) {
						viewHolder
								.setDeviceNameTextView((TextView) convertView
										.findViewById(R.id.device_name_textview));
						viewHolder
								.setAlarmInfoLayout((LinearLayout) convertView
										.findViewById(R.id.alarm_info_layout));

						convertView.setTag(viewHolder);
					}
				}
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (currentAlarmInfoList != null) {
				if (position < currentAlarmInfoList.size()) {
					CurrentAlarmInfo temp = currentAlarmInfoList.get(position);

					if (temp != null) {
						if (viewHolder.getDeviceNameTextView() != null) {
							viewHolder.getDeviceNameTextView().setText(
									temp.getDeviceName());
						}

						// Alarm rows are rebuilt on each bind: the recycled row's nested alarm
						// views are removed, then one child view is inflated per alarm and
						// appended, so a row grows with its device's alarm count.
						if (temp.getAllAlarms() != null
								&& !temp.getAllAlarms().isEmpty()) {
							if (viewHolder.getAlarmInfoLayout() != null) {
								viewHolder.getAlarmInfoLayout()
										.removeAllViewsInLayout();
							}

							for (Ex_McAlarmInfo alarmInfo : temp.getAllAlarms()) {
								if (inflater != null) {
									View tempView = inflater
											.inflate(
													R.layout.activity_all_alarms_list2,
													null);
									ViewHolder2 viewHolder2 = new ViewHolder2();

									if (tempView != null) {
										viewHolder2
												.setWarnIdTextView((TextView) tempView
														.findViewById(R.id.warn_id_textView));
										viewHolder2
												.setAlarmLevelTextView((TextView) tempView
														.findViewById(R.id.alarm_level_textView));
										viewHolder2
												.setAlarmDateTextView((TextView) tempView
														.findViewById(R.id.alarm_date_textView));
										viewHolder2
												.setAlarmDescriptionTextView((TextView) tempView
														.findViewById(R.id.alarm_description_textView));

										if (viewHolder.getAlarmInfoLayout() != null) {
											viewHolder.getAlarmInfoLayout()
													.addView(tempView);
										}

										if (alarmInfo != null) {
											if (viewHolder2
													.getWarnIdTextView() != null) {
												// The warn ID and level are numbers, turned into
												// text by string concatenation.
												viewHolder2
														.getWarnIdTextView()
														.setText(
																""
																		+ alarmInfo
																				.getnWarnID());
											}

											if (viewHolder2
													.getAlarmLevelTextView() != null) {
												viewHolder2
														.getAlarmLevelTextView()
														.setText(
																""
																		+ alarmInfo
																				.getnOverriddenLevel());
											}

											if (viewHolder2
													.getAlarmDateTextView() != null) {
												// The occurrence time is shown as
												// year-month-day-hour:minute:second, using the
												// default locale and time zone.
												SimpleDateFormat format = new SimpleDateFormat(
														"yyyy-MM-dd-HH:mm:ss");
												viewHolder2
														.getAlarmDateTextView()
														.setText(
																format.format(alarmInfo
																		.getOccuredDate()));
											}

											if (viewHolder2
													.getAlarmDescriptionTextView() != null) {
												viewHolder2
														.getAlarmDescriptionTextView()
														.setText(
																alarmInfo
																		.getOverriddenAlarmDescription());
											}
										}
									}
								}
							}
						}
					}
				}
			}

			return convertView;
		}

		/**
		 * Holds the row's device name view and the container that receives one child view per
		 * alarm.
		 */
		private class ViewHolder {
			private TextView deviceNameTextView;
			private LinearLayout alarmInfoLayout;

			public TextView getDeviceNameTextView() {
				return deviceNameTextView;
			}

			public void setDeviceNameTextView(TextView deviceNameTextView) {
				this.deviceNameTextView = deviceNameTextView;
			}

			public LinearLayout getAlarmInfoLayout() {
				return alarmInfoLayout;
			}

			public void setAlarmInfoLayout(LinearLayout alarmInfoLayout) {
				this.alarmInfoLayout = alarmInfoLayout;
			}
		}

		/**
		 * Holds the four text views of one alarm child; a new one is made for each alarm and is
		 * not stored as a tag.
		 */
		private class ViewHolder2 {
			private TextView warnIdTextView;
			private TextView alarmLevelTextView;
			private TextView alarmDateTextView;
			private TextView alarmDescriptionTextView;

			public TextView getWarnIdTextView() {
				return warnIdTextView;
			}

			public void setWarnIdTextView(TextView warnIdTextView) {
				this.warnIdTextView = warnIdTextView;
			}

			public TextView getAlarmLevelTextView() {
				return alarmLevelTextView;
			}

			public void setAlarmLevelTextView(TextView alarmLevelTextView) {
				this.alarmLevelTextView = alarmLevelTextView;
			}

			public TextView getAlarmDateTextView() {
				return alarmDateTextView;
			}

			public void setAlarmDateTextView(TextView alarmDateTextView) {
				this.alarmDateTextView = alarmDateTextView;
			}

			public TextView getAlarmDescriptionTextView() {
				return alarmDescriptionTextView;
			}

			public void setAlarmDescriptionTextView(
					TextView alarmDescriptionTextView) {
				this.alarmDescriptionTextView = alarmDescriptionTextView;
			}

		}
	}
}
