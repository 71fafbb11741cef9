/*
 * A fragment that shows a device status list with alarm colours and levels, a grid of monitored
 * parameter values, and two round dials. In landscape, onActivityCreated starts two background
 * tasks. ParameterMonitorRegisterTask reads the saved parameter list from XML, registers sampling
 * under a random clientID and builds the grid. UpdateDeviceListTask builds DeviceStatus entries
 * from the app's resources and the remote alarm list, then shows the first 20 rows. LoadMoreTask
 * appends later pages, and the static handler applies incoming readings and alarm records. Row i
 * of deviceStatusListItems and grid child i are located by the same index in deviceStatus and
 * parameterMonitorInfoList. Every unregister call reuses the clientID set by the registration
 * task.
 */
package com.jaldario.mc.app.framgnet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.GridLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianRuntimeException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaldario.mc.app.R;
import com.jaldario.mc.app.activity.DeviceAlarmActivity;
import com.jaldario.mc.app.activity.MainActivity.SurveyFragmentCallBack;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.BaseDeviceInfo;
import com.jaldario.mc.app.common.data.DeviceStatus;
import com.jaldario.mc.app.common.data.ParameterMonitorInfo;
import com.jaldario.mc.app.common.util.Util;
import com.jaldario.mc.app.custom.widget.CustomRoundProgressBar;
import com.jaldario.mc.app.service.GetResourcesService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ParameterMonitorReadHelper;
import ndt.mc.resources.helper.ParameterMonitorWriteHelper;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceMonitorViewInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterValueCatg;
import ndt.mc.shared.definition.thirdparty.Ex_McAlarmInfo;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McAlarmNotificationRecord;
import ndt.mc.shared.definition.thirdparty.notification.Ex_McParameterReadingNotificationRecord;

/**
 * 概况界面
 */
public class SurveyFragment extends Fragment implements OnItemClickListener, SurveyFragmentCallBack{
	private static final String TAG = "SurveyFragment";
	/**获取资源任务*/
	private UpdateDeviceListTask updateDeviceListTask;
	/**
	 * Started on each pull-up and cancelled in onPause; unlike the other two tasks, onResume does
	 * not restart it.
	 */
	private LoadMoreTask loadMoreTask;
	/**参数监视注册任务*/
	private ParameterMonitorRegisterTask parameterMonitorRegisterTask;
	/**上次更新数量*/
	private int currentShownCount;
	/**每次增加显示条目数量*/
	private final int increment=20;
	/**管理设备列表*/
	private ListView deviceStatusListView;
	/**
	 * Rebuilt on every successful refresh. LoadMoreTask and the handler only call
	 * notifyDataSetChanged on it, so they change rows without replacing the adapter.
	 */
	private SimpleAdapter deviceListAdapter;
	/**
	 * Holds one map per row shown so far, with keys DeviceName, RefreshTime, Status (a drawable
	 * id) and Level. Entry i describes deviceStatus.get(i), so it can be shorter than deviceStatus
	 * but never out of order with it.
	 */
	private List<Map<String,Object>>deviceStatusListItems;
	/**所有设备状态信息*/
	private List<DeviceStatus>deviceStatus;
	/**可下拉刷新ListView*/
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Static so other code can post notifications here. It is assigned in onActivityCreated.
	 * Messages whose what equals FLAG carry either a parameter reading or an alarm record in obj.
	 */
	public static Handler handler;
	/**
	 * The message code that SurveyFragmentHandler acts on; messages with any other what are
	 * ignored.
	 */
	public static int FLAG=1;
	/**参数监看清除全部按钮*/
	private Button clearButton;
	/**首页参数监看布局*/
	private GridLayout parameterLayout;
	/**参数监看信息列表*/
	private List<ParameterMonitorInfo>parameterMonitorInfoList;
	/**上下文*/
	private NdtSystemApplication app;
	/**客户端标记ID*/
	private int clientID;
	/**用于保存进度条关联OID*/
	private String OID1,OID2;
	/**用于显示刻度盘数值*/
	private CustomRoundProgressBar bar1,bar2;
	/**用于长按选择关联值*/
	private PopupWindow linkPopup;
	/**显示当前用户重点关注设备名称*/
	private List<BaseDeviceInfo>importantDeviceList;
	/**总数显示*/
	private TextView countTextView;
	/**用来显示参数列表*/
	private ListView linkParameterListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_survey, container, false);
		deviceStatus = new ArrayList<DeviceStatus>();
		deviceStatusListItems = new ArrayList<Map<String,Object>>();
		countTextView = (TextView) rootView.findViewById(R.id.count_textview);
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which runs a full refresh, and pull-up, which loads the next
		// page; the listener below maps each gesture to its task.
		mPullRefreshListView.setMode(Mode.BOTH);
		//设置上拉时显示的文字
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载");
		//设置正在加载时显示的文字
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载");
		//设置释放以加载时显示的文字
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setReleaseLabel("放开以加载...");
		//设置下拉刷新和上拉加载监听事件
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The current time, formatted with the device locale, is shown as the last-updated
				// label on the header while the refresh runs.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
						// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
				//获取数据
				updateDeviceListTask=new UpdateDeviceListTask();
				// A new instance is created on every pull because an AsyncTask can only be
				// executed once.
				updateDeviceListTask.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//加载更多
				loadMoreTask=new LoadMoreTask();
				// LoadMoreTask reads deviceStatus and currentShownCount, so pulling up before any
				// refresh has succeeded only ends the refresh animation.
				loadMoreTask.execute();
			}
		});
		// The inner ListView is the one given the adapter and the click listener. Pull-to-refresh
		// events come from the wrapper.
		deviceStatusListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(deviceStatusListView);
		//注册项目点击监听事件
		deviceStatusListView.setAdapter(null);
		// Click positions arrive offset by one relative to deviceStatus; onItemClick subtracts one
		// before indexing.
		deviceStatusListView.setOnItemClickListener(this);
		parameterMonitorInfoList = new ArrayList<ParameterMonitorInfo>();
		//获取GridLayout
		parameterLayout = (GridLayout) rootView.findViewById(R.id.parameter_monitor_layout);
		//清除所有参数监看
		clearButton = (Button) rootView.findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new Builder(getActivity())
				.setTitle("清除所有参数监看")
				.setMessage("确定吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(parameterMonitorInfoList!=null){
							 // Each entry is unregistered with the same device ID, OID, 5000 ms
							 // interval and clientID used at registration. A failure is logged and
							 // the loop moves on to the next entry.
							 I_NdtMcAndroidRemoteApi api=app.getApi();
							for(ParameterMonitorInfo temp:parameterMonitorInfoList){
								if(temp!=null){
									Ex_DeviceMonitorViewInfo monitor = new Ex_DeviceMonitorViewInfo();
									monitor.setDeviceID(temp.getDeviceId());
									monitor.setParameterOID(temp.getOID());
									monitor.setnSamplingIntervel(5000);
									 try {
										 if(api!=null){
											api.UnregisterDeviceParameterSampling(monitor, clientID); 
										 }
										 
									} catch (Exception e) {
										Log.e(TAG,String.valueOf(e.getMessage()));
									}
								}
							}
							//清空列表
							parameterMonitorInfoList.clear();
							//写入到文档
							String str = ParameterMonitorWriteHelper.writeToString(parameterMonitorInfoList);
							//写XML文档
							ParameterMonitorWriteHelper.writeToXml(getActivity(),str, app.getParameterMonitorFileName());
							//删除所有显示视图
							parameterLayout.removeAllViewsInLayout();
							// The empty list is written to the XML file, so the next
							// ParameterMonitorRegisterTask run finds nothing to register and
							// builds an empty grid.
							parameterLayout.postInvalidate();
						}
					}
				}).setNegativeButton("否", null);
				Dialog dialog = builder.create();
				dialog.show();
			}
		});
		//弹出菜单加载布局文件
		View linkRoot = inflater.inflate(R.layout.ndt_custom_parameter_link_popupwindow, null);
		//实例化PopWindow
		linkPopup = new PopupWindow(linkRoot);
		//设置宽
		linkPopup.setWidth(Util.getScreenWidth(getActivity())/4);
		//设置高
		linkPopup.setHeight(Util.getScreenHeight(getActivity())/2);
		//获取焦点
		linkPopup.setFocusable(true);
		// The popup is a quarter of the screen wide and half of it tall. It takes focus so that
		// key events reach the parameter list inside it.
		linkPopup.setOutsideTouchable(false);
		//按下弹出窗口任意位置关闭弹出窗口
		linkPopup.getContentView().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere in the popup content closes it and is consumed. Focus is
				// dropped first so the window no longer intercepts keys.
				linkPopup.setFocusable(false);
				linkPopup.dismiss();
				return true;
			}
		});
		//获取参数列表
		linkParameterListView = (ListView) linkRoot.findViewById(R.id.parameter_listView);
		linkParameterListView.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key event closes the popup. Returning false lets the key continue to the
				// list.
				linkPopup.setFocusable(false);
				linkPopup.dismiss();
				return false;
			}
		});
		// Both dials start at 0 and only move when a reading arrives whose OID equals OID1 or
		// OID2.
		bar1 = (CustomRoundProgressBar) rootView.findViewById(R.id.roundProgressBar1);
		bar1.setProgress(0);
		bar2 = (CustomRoundProgressBar) rootView.findViewById(R.id.roundProgressBar2);
		bar2.setProgress(0);
		//长按弹出菜单
		bar1.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				// A long press toggles the popup: it is filled and shown when hidden, and
				// dismissed when already showing.
				if(linkPopup!=null&&!linkPopup.isShowing()){
					//设置获取焦点
					linkPopup.setFocusable(true);
					//在控件下方显示
					linkPopup.showAsDropDown(view);
					//在0,0位置显示，相对于屏幕
					linkPopup.showAtLocation(view, Gravity.RIGHT, 0, 0);
					//填充数据
					if(linkParameterListView!=null&&parameterMonitorInfoList!=null){
						// Only float-type entries are offered, and listItems and oidList are
						// filled in step so a clicked position indexes oidList directly. Example:
						// entries [A float, B other, C float] give listItems [A, C]; position 1
						// picks C's OID.
						List<String>listItems = new ArrayList<String>();
						final List<String>oidList = new ArrayList<String>();
						for(ParameterMonitorInfo temp:parameterMonitorInfoList){
							if(temp!=null&&temp.getCatg()==Ex_DeviceParameterValueCatg.NDT_FloatValueType){
								listItems.add(temp.getDeviceName()+"_"+temp.getPageName()+"_"+temp.getParameterName());
								oidList.add(temp.getOID());
							}
						}
						ArrayAdapter<String>adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listItems);
						linkParameterListView.setAdapter(adapter);
						linkParameterListView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								//获取到指定位置的OID
								if(oidList!=null){
									//记录OID
									OID1=oidList.get(position);
									//写入到配置文件
									app.getSettings().edit().putString("OID1", OID1).commit();
								}
								//关闭弹出窗口
								linkPopup.setFocusable(false);
								linkPopup.dismiss();
							}
						});
						// Both branches report the long press as consumed.
						return true;
					}
				}else{
					linkPopup.setFocusable(false);
					linkPopup.dismiss();
				}
				return true;
			}
		});
		//长按弹出菜单
		bar2.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						// Same flow as bar1's handler, but the choice is stored in OID2 under the
						// "OID2" setting, which feeds the second dial.
						if(linkPopup!=null&&!linkPopup.isShowing()){
							//设置获取焦点
							linkPopup.setFocusable(true);
							//在控件下方显示
							linkPopup.showAsDropDown(view);
							//在0,0位置显示，相对于屏幕
							linkPopup.showAtLocation(view, Gravity.RIGHT, 0, 0);
							//填充数据
							if(linkParameterListView!=null&&parameterMonitorInfoList!=null){
								List<String>listItems = new ArrayList<String>();
								final List<String>oidList = new ArrayList<String>();
								for(ParameterMonitorInfo temp:parameterMonitorInfoList){
									if(temp!=null&&temp.getCatg()==Ex_DeviceParameterValueCatg.NDT_FloatValueType){
										listItems.add(temp.getDeviceName()+"_"+temp.getPageName()+"_"+temp.getParameterName());
										oidList.add(temp.getOID());
									}
								}
								ArrayAdapter<String>adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, listItems);
								linkParameterListView.setAdapter(adapter);
								linkParameterListView.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										//获取到指定位置的OID
										if(oidList!=null){
											//记录OID
											OID2=oidList.get(position);
											//写入到配置文件
											app.getSettings().edit().putString("OID2", OID2).commit();
										}
										//关闭弹出窗口
										linkPopup.setFocusable(false);
										linkPopup.dismiss();
									}
								});
								return true;
							}
						}else{
							linkPopup.setFocusable(false);
							linkPopup.dismiss();
						}
						return true;
					}
				});
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// The handler is created on the main thread here, so handleMessage runs on the UI thread
		// and may touch views directly.
		handler = new SurveyFragmentHandler();
		app = (NdtSystemApplication) getActivity().getApplication();
		//加载OID
		OID1 = app.getSettings().getString("OID1", "");
		OID2 = app.getSettings().getString("OID2", "");
		//获取重点关注列表
		importantDeviceList = app.getImportantDeviceList();
		// In portrait neither task starts, so there is no registration, no grid and no device
		// list.
		if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			//注册监视参数
			parameterMonitorRegisterTask = new ParameterMonitorRegisterTask();
			parameterMonitorRegisterTask.execute();
		}
		// Without loaded resources, the list cannot be built yet. GetResourcesService is started
		// instead, and onDeviceListChanged is the other entry point that starts a refresh.
		if(app.getMc_resources()!=null){
			//执行异步任务
			if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				updateDeviceListTask = new UpdateDeviceListTask();
				updateDeviceListTask.execute();
			}
			 
		}else{
			Intent intent = new Intent();
			intent.setClass(getActivity(), GetResourcesService.class);
			intent.putExtra("action", "com.jaldario.mc.app.RESOURCES_RECEIVER");
			getActivity().startService(intent);
		}
		
	}
	@Override
	public void onPause() {
		
		super.onPause();
		// Running tasks are cancelled so that they do not touch this fragment's views after it
		// pauses. Each onPostExecute also checks isCancelled. onResume starts the device list and
		// the monitor registration again.
		if (updateDeviceListTask != null
				&& updateDeviceListTask.getStatus() == Status.RUNNING) {
			updateDeviceListTask.cancel(true); // 如果Task还在运行，则先取消它
		}
		if (loadMoreTask != null
				&& loadMoreTask.getStatus() == Status.RUNNING) {
			loadMoreTask.cancel(true); // 如果Task还在运行，则先取消它
		}
		if (parameterMonitorRegisterTask != null
				&& parameterMonitorRegisterTask.getStatus() == Status.RUNNING) {
			parameterMonitorRegisterTask.cancel(true); // 如果Task还在运行，则先取消它
		}
	}
	@Override
	public void onResume() {
		
		super.onResume();
		// Only tasks cancelled by onPause report isCancelled, so a task that finished normally is
		// not rerun here. A fresh instance is needed because a task executes once.
		if (updateDeviceListTask != null && updateDeviceListTask.isCancelled()) {
			updateDeviceListTask = new UpdateDeviceListTask();
			updateDeviceListTask.execute();
		}
		if (parameterMonitorRegisterTask != null && parameterMonitorRegisterTask.isCancelled()) {
			parameterMonitorRegisterTask = new ParameterMonitorRegisterTask();
			parameterMonitorRegisterTask.execute();
		}
	}
	/**
	 * Unregisters sampling for every monitored entry, as the clear button does, but leaves the XML
	 * file untouched. The same entries are therefore registered again the next time the fragment
	 * starts.
	 */
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		//取消参数监视
		if(parameterMonitorInfoList!=null){
			//获取api
			I_NdtMcAndroidRemoteApi api = app.getApi();
			for(ParameterMonitorInfo temp:parameterMonitorInfoList){
				if(temp!=null){
					Ex_DeviceMonitorViewInfo monitor = new Ex_DeviceMonitorViewInfo();
					monitor.setDeviceID(temp.getDeviceId());
					monitor.setParameterOID(temp.getOID());
					monitor.setnSamplingIntervel(5000);
					try {
						if(api!=null){
						api.UnregisterDeviceParameterSampling(monitor, clientID);
						}
					} catch (Exception e) {
						Log.e(TAG,String.valueOf(e.getMessage()));
					}
				}
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The bounds check covers the leading position and any position past the loaded data.
		// Example: position 1 maps to deviceStatus.get(0).
		if(deviceStatus!=null&&position-1>-1&&position-1<deviceStatus.size()){
			DeviceStatus temp = deviceStatus.get(position-1);
			// Only alarming devices open the alarm screen; a click on a green row does nothing.
			if(temp!=null&&temp.getStatus()==DeviceStatus.isAlarming){
				Intent intent = new Intent(getActivity(), DeviceAlarmActivity.class);
				intent.putExtra("deviceId", temp.getDeviceId());
				intent.putExtra("deviceName", temp.getDeviceName());
				intent.putExtra("deviceDescriptions", temp.getDeviceDescriptions());
				startActivity(intent);
			}
		}
	}
	/**
	 * Called through MainActivity's callback, and only acts in landscape. The task started here is
	 * not kept in updateDeviceListTask, so onPause and onResume do not see it.
	 */
	@Override
	public void onDeviceListChanged() {
		if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			new UpdateDeviceListTask().execute();
		}
	}
	/**
	 * Applies pushed notifications to the current state. A parameter reading updates the grid cell
	 * and possibly a dial; an alarm record updates the device's DeviceStatus and, if shown, its
	 * row.
	 */
	@SuppressLint("HandlerLeak")
	private class SurveyFragmentHandler extends Handler{

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// Messages with another code, or with no object, fall through untouched.
			if(msg.what==FLAG&&msg.obj!=null){
				if(msg.obj instanceof Ex_McParameterReadingNotificationRecord){
					//获取记录
					Ex_McParameterReadingNotificationRecord mrnRecord =(Ex_McParameterReadingNotificationRecord)msg.obj;
					// index stays -1 unless some monitored entry matches both the record's device
					// ID and OID. It doubles as the grid child position, because cells are added
					// in list order.
					int index=-1;
					if(parameterMonitorInfoList!=null&&mrnRecord!=null){
						//遍历监看列表
						for(int i=0;i<parameterMonitorInfoList.size();i++){
							ParameterMonitorInfo temp=parameterMonitorInfoList.get(i);
							//判断设备id是否相等
							if(temp!=null&&temp.getDeviceId()==mrnRecord.getDeviceID()){
								//获取到监控参数OID
								String OID = mrnRecord.getOid();
								String Value = mrnRecord.getValue();
								Ex_DeviceParameterValueCatg catg = mrnRecord.getCatg();
								if(catg!=null&&OID!=null&&Value!=null){
								//判断OID是否相等
									if(temp.getOID().equals(OID)){
									//获取索引值，用于定位视图
									index=i;
									}
									if(index>-1){
									//判断参数OID是否与设定OID一致
										if(OID.equals(OID1)){
											if(catg.getCagCode()==Ex_DeviceParameterValueCatg.NDT_FloatValueType){
												//避免重复设置
												if(bar1.getProgress()!=Float.parseFloat(Value)){
												bar1.setProgress(Float.parseFloat(Value));
												}
											}
										}else if(OID.equals(OID2)){
											if(catg.getCagCode()==Ex_DeviceParameterValueCatg.NDT_FloatValueType){
												//避免重复设置
												if(bar2.getProgress()!=Float.parseFloat(Value)){
												bar2.setProgress(Float.parseFloat(Value));
												}
											}
										}
									}
								}
								
							}
						}
						// The value TextView is taken as child 1 of the cell's LinearLayout, so
						// that layout's child order must keep it in that slot.
						if(index>-1&&index<parameterLayout.getChildCount()){
							LinearLayout parameterMonitor = (LinearLayout) parameterLayout.getChildAt(index);
							if(parameterMonitor!=null){
								TextView valueTextView = (TextView) parameterMonitor.getChildAt(1);
								//修改显示数据
								valueTextView.setText(mrnRecord.getValue());
							}
						}
					}
				}else if(msg.obj instanceof Ex_McAlarmNotificationRecord){
					Ex_McAlarmNotificationRecord alarmRecord = (Ex_McAlarmNotificationRecord) msg.obj;
					if(alarmRecord!=null){
						//上报告警
						if(alarmRecord.getnOperationCode()==1){
							// Operation code 1 is a reported alarm and 3 a confirmation. The
							// per-device alarm count ties them together, and a device turns green
							// only when confirmations bring the count back to zero.
							long deviceId = alarmRecord.getDeviceId();
							if(deviceStatus!=null&&!deviceStatus.isEmpty()){
								for(int i=0;i<deviceStatus.size();i++){
									DeviceStatus temp = deviceStatus.get(i);
									if(temp!=null){
										//判断设备ID是否一致
										if(deviceId==temp.getDeviceId()){
											// A green device turns red with count 1 and the
											// record's level. An already red device gets count+1
											// and keeps the higher of the two levels.
											if(temp.getStatus()==DeviceStatus.isNotAlarming){
												//表示在获取数据后有设备上报告警
												temp.setStatus(DeviceStatus.isAlarming);
												//默认告警数为1，取消已确认，避免获取告警影响统计；未显示的行也要计数
												temp.setAlarmCount(1);
												if(alarmRecord.getAlarm()!=null){
													temp.setLevel(alarmRecord.getAlarm().getnOverriddenLevel());
												}
												//判断索引值
												if(i<deviceStatusListItems.size()){
													//获取到相应项目
													Map<String,Object>listItem = deviceStatusListItems.get(i);
													// Only rows already loaded (i below the item count)
													// are redrawn. deviceStatus is updated either way,
													// so a row loaded later by LoadMoreTask shows the
													// new state.
													if(listItem!=null){
														//修改红灯
														listItem.put("Status", R.drawable.red);
														if(alarmRecord.getAlarm()!=null){
															//修改级别
															int level=alarmRecord.getAlarm().getnOverriddenLevel();
															listItem.put("Level", level);
															deviceListAdapter.notifyDataSetChanged();
														}
													}
												}
												
											}else{
												//用于记录告警数量，两次告警之间可能设备已经正常，在获取告警时有设备告警
												temp.setAlarmCount(temp.getAlarmCount()+1);
												//未显示的行也保留更高的级别
												if(alarmRecord.getAlarm()!=null&&alarmRecord.getAlarm().getnOverriddenLevel()>temp.getLevel()){
													// Keeping the maximum means a lower-level alarm
													// never downgrades the level shown for the device.
													temp.setLevel(alarmRecord.getAlarm().getnOverriddenLevel());
												}
												//索引值
												if(i<deviceStatusListItems.size()){
													//获取到相应项目
													Map<String,Object>listItem = deviceStatusListItems.get(i);
													if(listItem!=null){
														try {
															// Level may be stored as an Integer or a String, so
															// it is parsed through toString. A non-numeric value
															// is logged, and the row is left unchanged.
															int level = Integer.parseInt(listItem.get("Level").toString());
															//两次告警比较,修改等级
															if(alarmRecord.getAlarm()!=null&&alarmRecord.getAlarm().getnOverriddenLevel()>level){
																int newLevel = alarmRecord.getAlarm().getnOverriddenLevel();
																//修改级别
																listItem.put("Level", newLevel);
																deviceListAdapter.notifyDataSetChanged();
															}
														} catch (NumberFormatException e) {
															Log.e(TAG,e.getMessage());
														}
													}
												}
											}
										}
									}
								}
							}
						}else if(alarmRecord.getnOperationCode()==3){//确认告警
							// A confirmation only counts against a red device. Example: count 2
							// and one confirmation gives 1 and the row stays red; a second gives
							// 0, and the row turns green with "无报警".
							long deviceId = alarmRecord.getDeviceId();
							if(deviceStatus!=null&&!deviceStatus.isEmpty()){
								for(int i=0;i<deviceStatus.size();i++){
								DeviceStatus temp = deviceStatus.get(i);
								if(temp!=null&&deviceId==temp.getDeviceId()){
										if(temp.getStatus()==DeviceStatus.isAlarming){//表示已经告警
											//可能会有连续确认告警，需要告警计数为0才完全确认完毕
											temp.setAlarmCount(temp.getAlarmCount()-1);
											if(temp.getAlarmCount()==0){
												temp.setStatus(DeviceStatus.isNotAlarming);
												//索引值
												if(i<deviceStatusListItems.size()){
													//获取到相应项目
													Map<String,Object>listItem = deviceStatusListItems.get(i);
													if(listItem!=null){
														//修改灯
														listItem.put("Status", R.drawable.green);
														//修改
														listItem.put("Level", "无报警");
														deviceListAdapter.notifyDataSetChanged();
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
			
		}
		
	}
	/**
	 * 刷新设备状态任务
	 *
	 */
	private class UpdateDeviceListTask extends AsyncTask<Void, Void, List<DeviceStatus>>{

		/**
		 * Runs off the main thread. It returns null when resources, the device list or the API are
		 * missing, or when the remote call throws.
		 */
		@Override
		protected List<DeviceStatus> doInBackground(Void... arg0) {
			if(isCancelled()){
				//取消状态返回null
				return null;
			}
			List<DeviceStatus>deviceStatusData=null;
			if(app.getMc_resources()!=null){
					List<Ex_DeviceInfo> devices = app.getMc_resources().getDevices();
					if(devices!=null){
						deviceStatusData=new ArrayList<DeviceStatus>();
						try {
							I_NdtMcAndroidRemoteApi api = app.getApi();
							if(api!=null){
							List<Ex_McAlarmInfo> allAlarmInfos = api.getAllAlarms();
								// Each device gets one DeviceStatus stamped with the current time,
								// starting green at level 0.
								for(Ex_DeviceInfo temp:devices){
									DeviceStatus status= new DeviceStatus();
									status.setDeviceName(temp.getName());
									StringBuilder builder = new StringBuilder();
									builder.append("设备名称："+temp.getName()+"  ");
									builder.append("设备类型："+temp.getDeviceTypeName()+"  ");
									builder.append("槽号："+temp.getSlotNumber());
									status.setDeviceDescriptions(builder.toString());
									status.setRefreshTime(new Date());
									status.setStatus(DeviceStatus.isNotAlarming);
									status.setLevel(0);
									status.setDeviceId(temp.getID());
									//判断是否有告警
									int level=0;
									// Every alarm whose source device ID matches raises the count,
									// and the level becomes the maximum seen. Example: alarms at
									// levels 2, 5 and 3 for one device give status alarming, count
									// 3, level 5.
									for(Ex_McAlarmInfo info:allAlarmInfos){
										if(info.getSourceDeviceID()==temp.getID()){
											status.setStatus(DeviceStatus.isAlarming);
											status.setAlarmCount(status.getAlarmCount()+1);
											if(info.getnOverriddenLevel()>level){
												level=info.getnOverriddenLevel();
											}
											status.setLevel(level);
										}
									}
									deviceStatusData.add(status);
								}
								return deviceStatusData;
							}
						} catch (HessianRuntimeException e) {
							Log.e(TAG,String.valueOf(e.getMessage()));
						}catch (Exception e) {
							Log.e(TAG,String.valueOf(e.getMessage()));
						}
					}
				}
			//无法获取时返回null
			return null;
		}

		/**
		 * Runs on the main thread. A task cancelled by onPause returns before touching views.
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(List<DeviceStatus>in) {
			
			if(isCancelled()){
				return;
			}
			super.onPostExecute(in);
			
			//根据当前用户设置优先显示重点关注的设备
			if(importantDeviceList!=null&&in!=null){
				// Important devices move to the front, in the order of importantDeviceList,
				// matched with src.equals(syst). Example: in [A,B,C,D] with important [C,A]
				// becomes [C,A,B,D].
				List<DeviceStatus>temp = new ArrayList<DeviceStatus>();
				for(BaseDeviceInfo src:importantDeviceList){
					if(src!=null){
					for(DeviceStatus syst:in){
						if(syst!=null&&src.equals(syst)){
							temp.add(syst);
						}
					}
					}
				}
				if(temp.size()>0&&in.removeAll(temp)){
					in.addAll(0, temp);
				}
			}
			// deviceStatus is replaced even with null. The handler, LoadMoreTask and onItemClick
			// all check for null before using it.
			deviceStatus=in;
			if(in!=null){
					List<String>deviceName=new ArrayList<String>();
					List<String>refreshTime = new ArrayList<String>();
					List<Integer>deviceStatusCode = new ArrayList<Integer>();
					List<String>alarmLevel = new ArrayList<String>();
					for(DeviceStatus temp:in){
						deviceName.add(temp.getDeviceName());
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String time =format.format(temp.getRefreshTime());
						refreshTime.add(time);
						deviceStatusCode.add(temp.getStatus());
						alarmLevel.add(String.valueOf(temp.getLevel()));
					}
					//更新列表信息
					deviceStatusListItems.clear();
					int pos;
					// Only the first page, at most increment rows, is turned into items. Example:
					// 45 devices give 20 rows, and later pull-ups add the rest.
					if(in.size()>increment){
						pos=increment;
					}else{
						pos=in.size();
					}
					for(int i=0;i<pos;i++){
						Map<String,Object>listItem = new HashMap<String,Object>();
						listItem.put("DeviceName", deviceName.get(i));
						listItem.put("RefreshTime", refreshTime.get(i));
						if(deviceStatusCode.get(i)==DeviceStatus.isNotAlarming){
							listItem.put("Status", R.drawable.green);
							listItem.put("Level", "无报警");
						}else{
							listItem.put("Status", R.drawable.red);
							listItem.put("Level", alarmLevel.get(i));
						}
						deviceStatusListItems.add(listItem);
					}
					if(deviceStatusListView!=null){
						// Keys and view ids pair up by array position. Status supplies a drawable
						// id and Level either a number string or "无报警".
						deviceListAdapter = new SimpleAdapter(getActivity(), deviceStatusListItems, R.layout.fragment_survey_status_list,
								new String[]{"DeviceName","RefreshTime","Status","Level","Arrow"},
								new int[]{R.id.fragment_survey_list_devicename,R.id.fragment_survey_list_refreshTime,
							R.id.fragment_survey_list_status,R.id.fragment_survey_list_level});
						deviceStatusListView.setAdapter(deviceListAdapter);
							//重置当前显示个数
							if(in.size()>increment){
								currentShownCount=increment;
							}else{
								currentShownCount=in.size();
							}
							//下拉刷新取消刷新
							mPullRefreshListView.onRefreshComplete();
							// Example text for 45 devices: "共计45数据，已显示20条".
							countTextView.setText("共计"+ deviceStatus.size()+"数据，已显示"+currentShownCount+"条");
					}
				
			}else{
				// On failure a toast is shown and the list is emptied. The pull animation is still
				// ended so the gesture does not hang.
				Toast toast = Toast.makeText(getActivity(), getString(R.string.refresh_failed), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if(deviceStatusListView!=null)
				{
					deviceStatusListView.setAdapter(null);
				}
				//下拉刷新取消刷新
				mPullRefreshListView.onRefreshComplete();
			}
		}
		
	}
	/**
	 * 加载更多资源
	 */
	private class LoadMoreTask extends AsyncTask<Void, Void, List<DeviceStatus>>{

		/**
		 * Works out the next slice of deviceStatus and advances currentShownCount. If deviceStatus
		 * is null it returns an empty list.
		 */
		@Override
		protected List<DeviceStatus> doInBackground(Void... arg0) {
			if(isCancelled()){
				return null;
			}
			List<DeviceStatus>status=new ArrayList<DeviceStatus>();
			if(deviceStatus!=null){
				// Example with 45 devices: shown 20 gives subList(20,40) and the count becomes 40.
				// Then 40+20 > 45 gives subList(40,45) and the count becomes 45. Any further pull
				// gives an empty slice.
				if(currentShownCount+increment<=deviceStatus.size()){
					status=deviceStatus.subList(currentShownCount, currentShownCount+increment);
					currentShownCount=currentShownCount+increment;
				}else{
					status=deviceStatus.subList(currentShownCount,deviceStatus.size());
					currentShownCount=deviceStatus.size();
				}
			}
			// subList returns a view backed by deviceStatus, read here before deviceStatus is next
			// replaced.
			return status;
		}

		@Override
		protected void onPostExecute(List<DeviceStatus> in) {
			if(isCancelled()){
				return;
			}
			super.onPostExecute(in);
			// An empty slice adds nothing but still ends the pull-up animation below.
			if(in!=null&&!in.isEmpty()){
				for(DeviceStatus temp:in){
					if(temp!=null){
						Map<String,Object>listItem = new HashMap<String,Object>();
						listItem.put("DeviceName", temp.getDeviceName());
						listItem.put("RefreshTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(temp.getRefreshTime()));
						if(temp.getStatus()==DeviceStatus.isNotAlarming){
							listItem.put("Status", R.drawable.green);
							listItem.put("Level", "无报警");
						}else{
							listItem.put("Status", R.drawable.red);
							// Level is stored as an Integer here but as a String after a full
							// refresh. The handler's toString-and-parse path accepts both.
							listItem.put("Level", temp.getLevel());
						}
						deviceStatusListItems.add(listItem);
					}
				}
				deviceListAdapter.notifyDataSetChanged();
			}
			//取消刷新
			mPullRefreshListView.onRefreshComplete();
			// After a failed refresh deviceStatus is null and the count text is left as it is.
			if(deviceStatus!=null){
				countTextView.setText("共计"+ deviceStatus.size()+"数据，已显示"+currentShownCount+"条");
			}
		}
		
	}
	/**
	 * 参数监视异步任务
	 *
	 */
	private class ParameterMonitorRegisterTask extends AsyncTask<Void, Void, List<ParameterMonitorInfo>>{

		/**
		 * Runs off the main thread and returns the parsed list, which onPostExecute uses to build
		 * the grid.
		 */
		@Override
		protected List<ParameterMonitorInfo> doInBackground(Void... arg0) {
			
			if(isCancelled()){
				return null;
			}
			//加载xml文档
			List<ParameterMonitorInfo>infoList=ParameterMonitorReadHelper.parseXMLFile(getActivity(),app.getParameterMonitorFileName());
			//注册监听
			if(infoList!=null){
				//生成唯一的客户端ID
				Random rdm = new Random(System.currentTimeMillis());
				// The ID falls in 777778..781873 and is kept in clientID for every later
				// unregister call.
				int rd=Math.abs(rdm.nextInt());
				clientID=777777+(rd%4096)+1;
				//获取api服务
				I_NdtMcAndroidRemoteApi api=app.getApi();
				// All entries share a 5000 ms sampling interval, the same value the unregister
				// calls send.
				for(ParameterMonitorInfo temp:infoList){
					Ex_DeviceMonitorViewInfo monitor = new Ex_DeviceMonitorViewInfo();
					monitor.setDeviceID(temp.getDeviceId());
					monitor.setParameterOID(temp.getOID());
					monitor.setnSamplingIntervel(5000);
					// A failure is logged and the loop goes on, as when unregistering.
					try {
						if(api!=null){
						api.RegisterDeviceParameterSampling(monitor,clientID);
						}
					} catch (Exception e) {
						Log.e(TAG,String.valueOf(e.getMessage()));
					}
				}
			}else{
				//防止第一次安装应用程序没有XML文档
				List<ParameterMonitorInfo>temp = new ArrayList<ParameterMonitorInfo>();
				//写入到文档
				String str = ParameterMonitorWriteHelper.writeToString(temp);
				//写XML文档
				ParameterMonitorWriteHelper.writeToXml(getActivity(),str, app.getParameterMonitorFileName());
			}
			// infoList is null when no file could be parsed. In that case an empty XML file has
			// just been written, so the next run parses an empty list.
			return infoList;
		}

		@Override
		protected void onPostExecute(List<ParameterMonitorInfo> in) {
			if(isCancelled()){
				return;
			}
			super.onPostExecute(in);
			// A null result leaves parameterMonitorInfoList null, which the clear button, the dial
			// popups and onDestroy all skip.
			parameterMonitorInfoList = in;
			if(in!=null){
				//计算行数
				int rowNum = in.size()/parameterLayout.getColumnCount()+1;
				//获取布局宽度
				int layoutWidth = parameterLayout.getWidth();
				//高度=宽度
				int itemHeight= layoutWidth/parameterLayout.getColumnCount();
				// Rows are size/columns+1. Example: 7 entries in 3 columns give 3 rows, and 6
				// entries also give 3 rows.
				parameterLayout.setRowCount(rowNum);
				//将布局文件填充为View
				LayoutInflater inflater =LayoutInflater.from(getActivity());
				// Cells are added at position i in list order, so a grid child index finds its
				// entry in parameterMonitorInfoList.
				for(int i=0;i<in.size();i++){
					if(in.get(i)!=null){
						//填充布局
						final View element = inflater.inflate(R.layout.parameter_monitor, null);
						//添加组件,
						parameterLayout.addView(element, i);
						//改变宽度和高度
						LayoutParams params=(LayoutParams) element.getLayoutParams();
						// Each cell is square. Example: a 600-pixel-wide layout with 3 columns
						// gives 200-pixel columns, and a 180-pixel cell plus 10-pixel margins on
						// each side fills each column.
						params.width=itemHeight-20;
						params.height=itemHeight-20;
						params.leftMargin=10;
						params.topMargin=10;
						params.rightMargin=10;
						params.bottomMargin=10;
						TextView parameterName = (TextView) element.findViewById(R.id.parameter_name_textView);
						TextView parameterValue = (TextView) element.findViewById(R.id.parameter_value_textView);
						parameterName.setText(in.get(i).getDeviceName()+" "+in.get(i).getPageName()+" "+in.get(i).getParameterName());
						parameterValue.setText("");
						//注册长按事件
						element.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View arg0) {
								AlertDialog.Builder builder = new Builder(getActivity())
								.setTitle("清除此参数监看").setMessage("确定吗？")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										if(parameterMonitorInfoList!=null){
											// The position is looked up when the dialog is
											// confirmed, not captured at creation, because earlier
											// deletions shift later cells down.
											int index=parameterLayout.indexOfChild(element);
											ParameterMonitorInfo temp = parameterMonitorInfoList.get(index);
											//取消监视
											Ex_DeviceMonitorViewInfo monitor = new Ex_DeviceMonitorViewInfo();
											monitor.setDeviceID(temp.getDeviceId());
											monitor.setParameterOID(temp.getOID());
											monitor.setnSamplingIntervel(5000);
											 try {
												 I_NdtMcAndroidRemoteApi api=app.getApi();
												 if(api!=null){
													api.UnregisterDeviceParameterSampling(monitor, clientID); 
												 }
												 
											} catch (Exception e) {
												Log.e(TAG,String.valueOf(e.getMessage()));
											}
											//删除
											if(index<parameterMonitorInfoList.size()){
												// The list entry and the grid cell are removed
												// together, so later positions stay aligned, and the
												// rewritten XML drops the entry from future
												// registrations.
												parameterMonitorInfoList.remove(index);
											}
											//写入到文档
											String str = ParameterMonitorWriteHelper.writeToString(parameterMonitorInfoList);
											//写XML文档
											ParameterMonitorWriteHelper.writeToXml(getActivity(),str, app.getParameterMonitorFileName());
											//删除视图
											parameterLayout.removeView(element);
											parameterLayout.postInvalidate();
										}
									}
								}).setNegativeButton("否", null);
								Dialog dialog = builder.create();
								dialog.show();
								// Returning false reports the long click as not consumed.
								return false;
							}
						});
					}
				}
			}
			
		}
		
	}
}
