/*
 * Shows past alarms fetched from the remote API for a chosen time range and device selection, 20
 * records per page. onCreate builds the alarm list, two device-picker popups (important devices
 * and others) and the date fields. In landscape it also starts an unfiltered HisotryAlarmTask; the
 * select button parses the fields, gathers checked device ids from both popups and starts a
 * filtered one. Pulling down on the list reloads the last window of records, and pulling up
 * appends older windows through PullToRefreshTask. All tasks read and write the shared counters
 * allCount and currentCount, which fix the next record window, and follow isFirst, which stays
 * true until the first select press. onResourcesChanged reloads the other-device list through
 * DeviceListTask.
 */
package com.jaldario.mc.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.caucho.hessian.client.HessianRuntimeException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaldario.mc.app.R;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.BaseDeviceInfo;
import com.jaldario.mc.app.common.data.DeviceSelect;
import com.jaldario.mc.app.common.data.HistoryAlarmInfo;
import com.jaldario.mc.app.common.notify.Noticed;
import com.jaldario.mc.app.common.util.Util;
import com.jaldario.mc.app.custom.widget.CustomBaseAdapter;
import com.jaldario.mc.app.custom.widget.CustomProgressDialog;
import com.jaldario.mc.app.service.GetResourcesService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.shared.definition.thirdparty.Ex_AlarmInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceInfo;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceAlarmCount;

/**
 * Acts as the Noticed listener registered with the application, as the CustomBaseAdapter callback
 * that both device popups report row changes to, and as the touch listener of the two date fields.
 */
public class HistoryAlarmActivity extends BaseActivity implements Noticed, CustomBaseAdapter.HistoryAlarmActivityCallback,
        View.OnTouchListener {

    /**
     * Application object from which the remote API, the device-name helper, the resource snapshot
     * and the saved important-device list are read.
     */
    private NdtSystemApplication app;
    private static final String TAG = "HistoryAlarmActivity";
    /**
     * Page size for the remote alarm queries.
     */
    private final int increment = 20;
    /**
     * Total alarm count over the current range, summed from per-device counts by whichever task
     * last ran a fresh query. Pull-up paging reads it together with currentCount, and tasks write
     * it from background threads.
     */
    private int allCount;
    /**
     * Rows built so far: a fresh query sets it to its page size and a pull-up adds its page size.
     * allCount minus this value is the upper end of the next older window.
     */
    private int currentCount;
    /**
     * Device ids checked in the popups at the last select press, empty until then. Pulls reuse
     * this list, so the device filter changes only when select is pressed again.
     */
    private List<Integer> currentDeviceIdList;
    /**
     * Range last accepted by the select button, or the startup defaults. The pull handlers query
     * with these values, not with the current text of the date fields.
     */
    private Date currentStartTime;
    private Date currentEndTime;
    /**
     * Kept so onPause can cancel a running query and its progress dialog; each new query replaces
     * the reference.
     */
    private HisotryAlarmTask hisotryAlarmTask;
    /**
     * Kept so onPause can cancel a running pull; this task has no progress dialog.
     */
    private PullToRefreshTask pullToRefreshTask;
    private TextView tipTextView;
    private EditText etStartTime;
    private EditText etEndTime;
    private Button selectButton;
    private PullToRefreshListView mPullRefreshListView;
    private ListView historyAlarmsView;
    private SimpleAdapter historyAlarmsAdapter;
    private List<Map<String, Object>> historyAlarmItems;
    private PopupWindow otherDevicePopup;
    private ListView otherDeviceListView;
    private CustomBaseAdapter otherBaseAdapter;
    /**
     * Replaced wholesale in onCreate and by DeviceListTask. Listeners read the field when they
     * run, so they follow the newest list, while an adapter keeps the list it was built with,
     * hence the adapter rebuilds after each replacement.
     */
    private List<DeviceSelect> otherDeviceList;
    private ImageButton selectOtherButton;
    private CheckBox otherAllCheckBox;
    /**
     * When false, unchecking the select-all box leaves row selections as they are. onCheckChanged
     * sets it before unchecking the box, and checking the box sets it back to true.
     */
    private boolean otherIsDriect = true;
    private Button otherDoneButton;
    private TextView otherTipTextView;

    private PopupWindow importantDevicePopup;
    private ListView importantDeviceListView;
    private CustomBaseAdapter importantBaseAdapter;
    private List<DeviceSelect> importantDeviceList;
    private ImageButton selectImportantButton;
    private CheckBox importantAllCheckBox;
    private boolean importantIsDriect = true;
    private Button importantDoneButton;
    private TextView importantTipTextView;
    /**
     * Important devices saved in the application; while devices load in onCreate, each becomes a
     * preselected entry of importantDeviceList.
     */
    private List<BaseDeviceInfo> settedImportantDeviceList;
    /**
     * True until the first select press; while true, tasks query all devices and the tip reports
     * recent alarms instead of a total.
     */
    private boolean isFirst = true;


    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_alarms);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        this.app = (NdtSystemApplication)getApplication();
        // Registers for resource-change notices; onDestroy unregisters, so the two calls stay
        // paired.
        app.register(this);
        historyAlarmItems = new ArrayList<Map<String, Object>>();
        // One adapter wraps historyAlarmItems for the screen's life; the tasks refill the items and
        // set or notify it.
        historyAlarmsAdapter = new SimpleAdapter(HistoryAlarmActivity.this, historyAlarmItems, R.layout.activity_history_alarms_list,
                new String[] { "DeviceName", "WarnId", "AlarmLevel",
                        "AlarmDate", "AlarmDescription" }, new int[] {
                R.id.history_alarm_list_devicename,
                R.id.history_alarm_list_warnId,
                R.id.history_alarm_list_alarmLevel,
                R.id.history_alarm_list_occuredDate,
                R.id.history_alarm_list_alarmDescription });
        // Empty starting lists let the popups and count tips work before any devices load;
        // onCreate may replace them further down.
        importantDeviceList = new ArrayList<DeviceSelect>();
        otherDeviceList = new ArrayList<DeviceSelect>();
        currentDeviceIdList = new ArrayList<Integer>();
        // Startup range for the first query: a fixed early start up to the moment of creation. It
        // is wider than the one-day window written into the date fields below, which takes effect
        // only when select is pressed.
        currentEndTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(1970,1,1);
        currentStartTime = calendar.getTime();
        tipTextView = (TextView) this.findViewById(R.id.tip_textView);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down (reload the last window) and pull-up (append an older window) on
        // the same list.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // These three labels go to the end (pull-up) loading layout; the start layout gets only a
        // last-updated label, set on each pull-down.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 刚下拉时，显示的提示
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 在刷新时
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");// 下来达到一定距离时， 显示的提示
        // Both callbacks start a PullToRefreshTask with the stored range and the current device
        // filter; only the direction flag differs.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 显示最后更新的时间
                String label = DateUtils.formatDateTime(HistoryAlarmActivity.this.getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Label on the top loading layout showing the time of this pull, as an abbreviated
                // date and time.
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
                // Checks the stored range, not the date fields; if it is missing or reversed, a
                // toast is shown and no task starts.
                if(currentEndTime != null && currentStartTime !=null){
                    if(currentStartTime.after(currentEndTime)){
                        Toast toast = Toast.makeText(HistoryAlarmActivity.this,"开始时间不能在结束时间后面！" , Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // The activity's isFirst is copied into the task now, so a pull made
                        // before any select press reloads unfiltered.
                        pullToRefreshTask = new PullToRefreshTask(isFirst,true,currentDeviceIdList);
                        pullToRefreshTask.execute(currentStartTime,currentEndTime);
                    }
                } else {
                    Toast toast = Toast.makeText(HistoryAlarmActivity.this,"日期输入有误！" , Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(currentEndTime != null && currentStartTime !=null){
                    if(currentStartTime.after(currentEndTime)){
                        Toast toast = Toast.makeText(HistoryAlarmActivity.this,"开始时间不能在结束时间后面！" , Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        // Pull-up appends the next older window; its position comes from the
                        // shared allCount and currentCount.
                        pullToRefreshTask = new PullToRefreshTask(isFirst,false,currentDeviceIdList);
                        pullToRefreshTask.execute(currentStartTime,currentEndTime);
                    }
                } else {
                    Toast toast = Toast.makeText(HistoryAlarmActivity.this,"日期输入有误！" , Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        // The ListView inside the pull-to-refresh wrapper, on which both tasks attach or detach
        // the alarm adapter.
        historyAlarmsView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(historyAlarmsView);
        // No adapter until a query returns rows, so the list starts empty; the tasks set
        // historyAlarmsAdapter when they have data.
        historyAlarmsView.setAdapter(null);
        LayoutInflater inflater= LayoutInflater.from(this);
        View otherRoot = inflater.inflate(R.layout.ndt_custom_device_list_select_popupwindow, null);
        otherDevicePopup = new PopupWindow(otherRoot);
        // Each popup is a quarter of the screen wide and half of it tall, measured through Util.
        otherDevicePopup.setWidth(Util.getScreenWidth(this)/4);
        otherDevicePopup.setHeight(Util.getScreenHeight(this)/2);
        // Focusable so its check boxes and done button receive input; the done button clears this
        // again on dismiss.
        otherDevicePopup.setFocusable(true);
        otherDevicePopup.setOutsideTouchable(false);
        otherDeviceListView = (ListView) otherRoot.findViewById(R.id.device_listView);
        otherAllCheckBox = (CheckBox) otherRoot.findViewById(R.id.device_allCheckBox);
        otherAllCheckBox.setChecked(false);
        otherAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking select-all marks every entry selected (type 1) and ticks the box of
                // every view holder the adapter hands back, so the rows shown match the data.
                if(isChecked){
                    for(DeviceSelect temp:otherDeviceList){
                        temp.setType(1);
                    }
                    for(CustomBaseAdapter.ViewHolder temp:otherBaseAdapter.getViewHolderList()){
                        temp.getCheckBox().setChecked(true);
                    }
                    otherIsDriect = true;
                } else {
                    // Unchecking clears the entries only when the uncheck came from the box
                    // itself; when onCheckChanged unchecks it with the flag false, the entries
                    // keep their state.
                    if(otherIsDriect){
                        for(DeviceSelect temp:otherDeviceList){
                            temp.setType(0);
                        }
                        for(CustomBaseAdapter.ViewHolder temp:otherBaseAdapter.getViewHolderList()){
                            temp.getCheckBox().setChecked(false);
                        }
                    }
                }
            }
        });
        // First adapter over the empty list; it is replaced when devices load, since it stays
        // bound to the list object it was given.
        otherBaseAdapter = new CustomBaseAdapter(otherDeviceList,this,this);
        otherDeviceListView.setAdapter(otherBaseAdapter);
        otherDoneButton = (Button) otherRoot.findViewById(R.id.done_button);
        // Done closes the popup and refreshes its count tip; the selection lives in the
        // DeviceSelect entries and is read again when select is pressed.
        otherDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherDevicePopup != null && otherDevicePopup.isShowing()) {
                    otherDevicePopup.setFocusable(false);
                    otherDevicePopup.dismiss();
                    // Checked entries are counted here only for the tip text.
                    List<Integer> otherDeviceIdList = new ArrayList<Integer>();
                    for(DeviceSelect temp:otherDeviceList){
                        if(temp.getType()==1){
                            otherDeviceIdList.add((int)temp.getDeviceId());
                        }
                    }
                    otherTipTextView.setText("已选"+otherDeviceIdList.size());
                }
            }
        });
        // Image button on the main layout that opens the other-device popup.
        selectOtherButton = (ImageButton)this.findViewById(R.id.other_device_button);
        selectOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the popup only if it is not already showing, first restoring the
                // focusability that the done button cleared.
                if (otherDevicePopup != null && !otherDevicePopup.isShowing()) {
                    otherDevicePopup.setFocusable(true);
                    otherDevicePopup.showAsDropDown(view);
                    otherDevicePopup.showAtLocation(view, Gravity.RIGHT, 0, 0);
                }
            }
        });

        // The important popup is built from the same layout as the other one, with its own views,
        // adapter and select-all state.
        View importantRoot = inflater.inflate(R.layout.ndt_custom_device_list_select_popupwindow, null);
        importantDevicePopup = new PopupWindow(importantRoot);
        importantDevicePopup.setWidth(Util.getScreenWidth(this)/4);
        importantDevicePopup.setHeight(Util.getScreenHeight(this)/2);
        importantDevicePopup.setFocusable(true);
        importantDevicePopup.setOutsideTouchable(false);
        importantDeviceListView = (ListView) importantRoot.findViewById(R.id.device_listView);
        importantAllCheckBox = (CheckBox) importantRoot.findViewById(R.id.device_allCheckBox);
        // The important box starts checked, matching important entries created preselected (type
        // 1); the other box starts unchecked, matching type-0 entries.
        importantAllCheckBox.setChecked(true);
        importantAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    for(DeviceSelect temp:importantDeviceList){
                        temp.setType(1);
                    }
                    for(CustomBaseAdapter.ViewHolder temp:importantBaseAdapter.getViewHolderList()){
                        temp.getCheckBox().setChecked(true);
                    }
                    importantIsDriect = true;
                } else {
                    if(importantIsDriect) {
                        for (DeviceSelect temp : importantDeviceList) {
                            temp.setType(0);
                        }
                        for (CustomBaseAdapter.ViewHolder temp : importantBaseAdapter.getViewHolderList()) {
                            temp.getCheckBox().setChecked(false);
                        }
                    }
                }
            }
        });
        importantBaseAdapter = new CustomBaseAdapter(importantDeviceList,this,this);
        importantDeviceListView.setAdapter(importantBaseAdapter);
        importantDoneButton = (Button) importantRoot.findViewById(R.id.done_button);
        importantDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (importantDevicePopup != null && importantDevicePopup.isShowing()) {
                    importantDevicePopup.setFocusable(false);
                    importantDevicePopup.dismiss();
                    List<Integer> importantDeviceIdList = new ArrayList<Integer>();
                    for(DeviceSelect temp:importantDeviceList){
                        if(temp.getType() == 1){
                            importantDeviceIdList.add((int)temp.getDeviceId());
                        }
                    }
                    importantTipTextView.setText("已选"+importantDeviceIdList.size());
                }
            }
        });
        selectImportantButton = (ImageButton)this.findViewById(R.id.important_device_button);
        selectImportantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (importantDevicePopup != null && !importantDevicePopup.isShowing()) {
                    importantDevicePopup.setFocusable(true);
                    importantDevicePopup.showAsDropDown(view);
                    importantDevicePopup.showAtLocation(view, Gravity.RIGHT, 0, 0);
                }
            }
        });

        // Select is the only place that changes the range, the device filter and isFirst.
        selectButton = (Button)this.findViewById(R.id.history_button);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View view) {
                // Two spaces separate date and time, the same layout that onCreate and the date
                // dialog write into the fields; text that does not parse with it lands in the
                // ParseException branch.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                try {
                    Date startTime = formatter.parse(etStartTime.getText().toString());
                    Date endTime = formatter.parse(etEndTime.getText().toString());
                    // Equal start and end are accepted; only a start strictly after the end is
                    // rejected.
                    if(!startTime.after(endTime)){
                        currentStartTime = startTime;
                        currentEndTime = endTime;
                        // Ids of checked devices, important ones first, then the others. With
                        // nothing checked the list is empty, and the filtered query returns no
                        // rows without contacting the server.
                        List<Integer> deviceIdList = new ArrayList<Integer>();
                        for(DeviceSelect temp:importantDeviceList){
                            if(temp.getType() == 1){
                                deviceIdList.add((int)temp.getDeviceId());
                            }
                        }
                        for(DeviceSelect temp:otherDeviceList){
                            if(temp.getType()==1){
                                deviceIdList.add((int)temp.getDeviceId());
                            }
                        }
                        // A new list object replaces the old one; tasks already running keep the
                        // list they were given.
                        currentDeviceIdList = deviceIdList;
                        // From here on every task runs in filtered mode, including later pulls.
                        isFirst = false;
                        hisotryAlarmTask = new HisotryAlarmTask(isFirst,currentDeviceIdList);
                        hisotryAlarmTask.execute(currentStartTime,currentEndTime);
                    } else {
                        Toast toast = Toast.makeText(HistoryAlarmActivity.this,"开始时间不能在结束时间后面！" , Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(HistoryAlarmActivity.this,"日期输入有误！" , Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        etStartTime = (EditText)this.findViewById(R.id.begin_time);
        etEndTime = (EditText)this.findViewById(R.id.end_time);
        // The fields get this activity as their touch listener, so tapping one opens the date-time
        // dialog in onTouch.
        etStartTime.setOnTouchListener(this);
        etEndTime.setOnTouchListener(this);

        // Fills the fields with a window from one day before now up to now, in the same two-space
        // layout the select button parses.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        etEndTime.setText(str);
        calendar.setTime(curDate);
        // Reuses the calendar from the startup range; setTime overwrites its earlier fields before
        // stepping back one day.
        calendar.add(Calendar.DATE,-1);
        Date startDate = calendar.getTime();
        str = formatter.format(startDate);
        etStartTime.setText(str);

        // May be null; the important list then stays as created above.
        settedImportantDeviceList = app.getImportantDeviceList();
        // Both branches below build the device lists the same way; the first one does so only when
        // a resource snapshot is present, and starts GetResourcesService when it is not.
        if(this.app.getHelper() == null){
            // Without a resource snapshot, the service is started with a receiver action extra,
            // and no device list or query is built here.
            if(this.app.getMc_resources() == null){
                Intent intent = new Intent();
                intent.setClass(this,GetResourcesService.class);
                intent.putExtra("action","com.jaldario.mc.app.RESOURCES_RECEIVER");
                startService(intent);
            } else {
                // Device lists and the initial query are set up only in landscape; in portrait the
                // lists stay empty and no query runs until select or a pull.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    List<Ex_DeviceInfo>tempList = app.getMc_resources().getDevices();
                    if(tempList != null){
                        List<DeviceSelect> tempDeviceList = new ArrayList<DeviceSelect>();
                        for(Ex_DeviceInfo temp:tempList){
                            if(temp!=null){
                                // Other devices start unselected (type 0).
                                DeviceSelect sel = new DeviceSelect(temp.getName(),temp.getID(),0);
                                tempDeviceList.add(sel);
                            }
                        }
                        // Important entries come from the saved settings, not from the server's
                        // device list, so each saved device appears even if the server list lacks
                        // it.
                        if(settedImportantDeviceList != null){
                            List<DeviceSelect> tempImportantDeviceList = new ArrayList<DeviceSelect>();
                            for(BaseDeviceInfo temp:settedImportantDeviceList){
                                if(temp != null){
                                    // Important devices start selected (type 1).
                                    DeviceSelect deivce = new DeviceSelect(temp.getDeviceName(),temp.getDeviceId(),1);
                                    tempImportantDeviceList.add(deivce);
                                }
                            }
                            importantDeviceList = tempImportantDeviceList;
                            // Drops from the other list every entry that DeviceSelect.equals
                            // matches to an important entry, so matched devices show only in the
                            // important popup.
                            tempDeviceList.removeAll(tempImportantDeviceList);
                        }
                        otherDeviceList = tempDeviceList;
                        // The lists were replaced by new objects, so fresh adapters are built on
                        // them; the old adapters still hold the empty startup lists.
                        if(otherDeviceListView!=null){
                            otherBaseAdapter = new CustomBaseAdapter(otherDeviceList,this,this);
                            otherDeviceListView.setAdapter(otherBaseAdapter);
                        }
                        if(importantDeviceListView!=null){
                            importantBaseAdapter = new CustomBaseAdapter(importantDeviceList,this,this);
                            importantDeviceListView.setAdapter(importantBaseAdapter);
                        }
                        // Initial unfiltered query; the device id list is still empty here, and
                        // the unfiltered path does not read it.
                        hisotryAlarmTask = new HisotryAlarmTask(isFirst,currentDeviceIdList);
                        hisotryAlarmTask.execute(currentStartTime, currentEndTime);
                    }
                }
            }
        } else {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                List<Ex_DeviceInfo>tempList = app.getMc_resources().getDevices();
                if(tempList != null){
                    List<DeviceSelect> tempDeviceList = new ArrayList<DeviceSelect>();
                    for(Ex_DeviceInfo temp:tempList){
                        if(temp!=null){
                            DeviceSelect sel = new DeviceSelect(temp.getName(),temp.getID(),0);
                            tempDeviceList.add(sel);
                        }
                    }
                    if(settedImportantDeviceList != null){
                        List<DeviceSelect> tempImportantDeviceList = new ArrayList<DeviceSelect>();
                        for(BaseDeviceInfo temp:settedImportantDeviceList){
                            if(temp != null){
                                DeviceSelect deivce = new DeviceSelect(temp.getDeviceName(),temp.getDeviceId(),1);
                                tempImportantDeviceList.add(deivce);
                            }
                        }
                        importantDeviceList = tempImportantDeviceList;
                        tempDeviceList.removeAll(tempImportantDeviceList);
                    }
                    otherDeviceList = tempDeviceList;
                    if(otherDeviceListView!=null){
                        otherBaseAdapter = new CustomBaseAdapter(otherDeviceList,this,this);
                        otherDeviceListView.setAdapter(otherBaseAdapter);
                    }
                    if(importantDeviceListView!=null){
                        importantBaseAdapter = new CustomBaseAdapter(importantDeviceList,this,this);
                        importantDeviceListView.setAdapter(importantBaseAdapter);
                    }
                    hisotryAlarmTask = new HisotryAlarmTask(isFirst,currentDeviceIdList);
                    hisotryAlarmTask.execute(currentStartTime, currentEndTime);
                }
            }
        }

        // The tips are set once the lists are final and show how many entries are checked: at
        // startup, every important entry and none of the others.
        otherTipTextView = (TextView) this.findViewById(R.id.other_device_textview);
        List<Integer> otherDeviceIdList = new ArrayList<Integer>();
        for(DeviceSelect temp:otherDeviceList){
            if(temp.getType()==1){
                otherDeviceIdList.add((int)temp.getDeviceId());
            }
        }
        otherTipTextView.setText("已选"+otherDeviceIdList.size());
        importantTipTextView = (TextView) this.findViewById(R.id.important_device_textview);
        List<Integer> importantDeviceIdList = new ArrayList<Integer>();
        for(DeviceSelect temp:importantDeviceList){
            if(temp.getType() == 1){
                importantDeviceIdList.add((int)temp.getDeviceId());
            }
        }
        importantTipTextView.setText("已选"+importantDeviceIdList.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.app.unRegister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Running tasks are cancelled on pause. Cancelling the progress dialog first sets the
        // task's isCanceled flag through its cancel listener, so the result is dropped even if the
        // remote call runs on.
        if(hisotryAlarmTask != null){
            if(hisotryAlarmTask.getStatus() == AsyncTask.Status.RUNNING){
                if(hisotryAlarmTask.getProgressDialog()!=null){
                    hisotryAlarmTask.getProgressDialog().cancel();
                }
                // cancel(true) also requests interruption of the background thread.
                hisotryAlarmTask.cancel(true);
            }
        }

        // A pull task is cancelled without any dialog; no refresh completion is signalled for it.
        if(pullToRefreshTask != null){
            if(pullToRefreshTask.getStatus() == AsyncTask.Status.RUNNING){
                pullToRefreshTask.cancel(true);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
        if(itemId == android.R.id.home){
            finish();
            handled = true;
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResourcesChanged() {
        // Resource-change notice from the application: reloads the other-device list in the
        // background.
        new DeviceListTask().execute();
    }

    @Override
    public void onCheckChanged(boolean isDriect) {
        // The flag must be set before setChecked, because setChecked fires the check-all listener
        // synchronously and that listener reads the flag. Callbacks from either adapter land here;
        // the popup that is showing tells which select-all box the row belongs to.
        if (importantDevicePopup != null && importantDevicePopup.isShowing()) {
            importantIsDriect = isDriect;
            importantAllCheckBox.setChecked(false);
            return;
        }
        otherIsDriect = isDriect;
        otherAllCheckBox.setChecked(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Opens a date and time picker dialog on finger-down in either date field and writes the
        // confirmed choice back into that field.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new dialog with fresh pickers from the date-pick layout is built on every
            // finger-down.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View view = View.inflate(this, R.layout.activity_history_alarms_datepick, null);

            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

            builder.setView(view);

            // The touched field decides the starting picker values, the title and which field the
            // confirm button writes.
            if (v.getId() == R.id.begin_time) {
                int inType = etStartTime.getInputType();
                // The input type is TYPE_NULL while the field handles this touch and is restored
                // afterwards, so the tap is handled as on a non-text field, which keeps the soft
                // keyboard from opening; the cursor then moves to the end of the text.
                etStartTime.setInputType(InputType.TYPE_NULL);
                etStartTime.onTouchEvent(event);
                etStartTime.setInputType(inType);
                etStartTime.setSelection(etStartTime.getText().length());

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // The start dialog opens on the day before today and the end dialog on today, both
                // at the current hour; DatePicker months are zero-based, like Calendar's.
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE) - 1, null);
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(12);

                builder.setTitle("选取起始时间");
                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();
                        // getMonth is zero-based, so 1 is added; month and day are zero-padded to
                        // two digits.
                        sb.append(String.format("%d-%02d-%02d",
                                datePicker.getYear(), datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth()));

                        // Two spaces, matching the pattern the select button parses.
                        sb.append("  ");

                        // Hour and minute are appended without padding, e.g. 9 and 5 give 9:5; the
                        // HH:mm pattern still parses that as 09:05, since SimpleDateFormat accepts
                        // fewer digits than the pattern letters when parsing.
                        sb.append(timePicker.getCurrentHour()).append(":")
                                .append(timePicker.getCurrentMinute());

                        etStartTime.setText(sb);
                        // Only the confirm button writes the field; closing the dialog any other
                        // way leaves the text unchanged.
                        dialog.cancel();
                    }
                });
            } else if (v.getId() == R.id.end_time) {
                int inType = etEndTime.getInputType();
                etEndTime.setInputType(InputType.TYPE_NULL);
                etEndTime.onTouchEvent(event);
                etEndTime.setInputType(inType);
                etEndTime.setSelection(etEndTime.getText().length());

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), null);
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(12);

                builder.setTitle("选取结束时间");
                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(String.format("%d-%02d-%02d",
                                datePicker.getYear(), datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth()));

                        sb.append("  ");

                        sb.append(timePicker.getCurrentHour()).append(":")
                                .append(timePicker.getCurrentMinute());

                        etEndTime.setText(sb);
                        dialog.cancel();
                    }
                });
            }

            // The size is set after show, once the dialog window exists: a third of the screen
            // wide and three quarters tall, e.g. a height of 1080 gives 270 * 3 = 810.
            Dialog dialog = builder.create();
            dialog.show();

            int width = Util.getScreenWidth(this.getApplicationContext());
            int height = Util.getScreenHeight(this.getApplicationContext());
            dialog.getWindow().setLayout(width / 3, height / 4 * 3);
        }

        // Every touch is consumed, so the fields get no touch handling beyond the onTouchEvent
        // call made above on finger-down.
        return true;
    }

    /**
     * Loads one page of alarms and replaces the list. isFirst true queries all devices and takes
     * the most recent page. false restricts the counts and records to deviceIdList and takes the
     * most recent page of those.
     */
    private class HisotryAlarmTask extends AsyncTask<Date, Void, List<HistoryAlarmInfo>> {

        /**
         * Copy of the activity's isFirst at creation, so a later select press does not change the
         * mode of a running task.
         */
        private boolean isFirst;
        /**
         * Created in onPreExecute; onPause reads it to cancel the dialog before cancelling the
         * task.
         */
        private CustomProgressDialog progressDialog;
        /**
         * Set when the progress dialog is cancelled, by the user or by onPause; it is checked
         * before the remote work and again before the result is shown.
         */
        private boolean isCanceled;
        /**
         * Device ids for filtered mode; the task holds the list object passed in.
         */
        private List<Integer> deviceIdList;

        public HisotryAlarmTask(boolean isFirst,List<Integer> deviceIdList) {
            this.isFirst = isFirst;
            this.deviceIdList = deviceIdList;
        }

        public CustomProgressDialog getProgressDialog() {
            return progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work starts, and closed in
            // onPostExecute.
            progressDialog = CustomProgressDialog.createDialog(HistoryAlarmActivity.this);
            progressDialog.setMessage("正在加载中...");
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCanceled = true;
                }
            });
        }

        @Override
        protected List<HistoryAlarmInfo> doInBackground(Date... dates) {
            // If cancellation came before the work started, no remote call is made and null is
            // returned.
            if(isCancelled() || isCanceled){
                if(progressDialog !=null && progressDialog.isShowing()){
                    progressDialog.cancel();
                }
                return null;
            }

            if(isFirst){
                try {
                    Date start = dates[0];
                    Date end = dates[1];
                    if(start !=null && end!=null){
                        I_NdtMcAndroidRemoteApi api = app.getApi();
                        if(api != null){
                            // First remote call: per-device alarm counts for the range. An empty
                            // count list ends the task with an empty result; a null one falls
                            // through to the failure result null.
                            List<Ex_DeviceAlarmCount> deviceAlarmCountList = api.FacadegetAlarmCountBewteen(start,end);
                            if(deviceAlarmCountList != null){
                                if(deviceAlarmCountList.isEmpty()){
                                    return new ArrayList<HistoryAlarmInfo>();
                                }
                                // The page window is derived from this sum, so allCount is reset
                                // before summing; null count entries are skipped.
                                allCount =0;
                                for(Ex_DeviceAlarmCount temp:deviceAlarmCountList){
                                    if(temp != null){
                                        //temp.getAlarmCount()表示该设备报警总条数
                                        allCount += temp.getAlarmCount();
                                    }
                                }
                                List<Ex_AlarmInfo> allAlarms;
                                // Fewer than 20 alarms fetches the window 0..20. Otherwise the
                                // last page is requested, e.g. allCount 135 asks for 115..135,
                                // which is where pull-up paging starts counting down from.
                                if(allCount < increment && allCount > -1){
                                    // With allCount 0 this still asks for 0..20, and the server's
                                    // answer decides whether the list ends up empty.
                                    allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, 0, increment);
                                } else {
                                    allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, allCount - increment, allCount);
                                }
                                if(allAlarms != null){
                                    if(allAlarms.isEmpty()){
                                        return new ArrayList<HistoryAlarmInfo>();
                                    }
                                    // Each record becomes a HistoryAlarmInfo holding its device id
                                    // and a device name looked up through the application's
                                    // helper. Records are skipped while the helper is null, so the
                                    // list can be shorter than the window.
                                    List<HistoryAlarmInfo> list = new ArrayList<HistoryAlarmInfo>();
                                    for(Ex_AlarmInfo temp:allAlarms){
                                        if(temp != null){
                                            HistoryAlarmInfo info = new HistoryAlarmInfo();
                                            info.setDeviceId(temp.getDeviceid());
                                            if(app.getHelper() != null){
                                                info.setDeviceName(app.getHelper().getDeviceName((temp.getDeviceid())));
                                                info.setAlarm(temp);
                                                list.add(info);
                                            }
                                        }
                                    }
                                    // currentCount is set to the rows kept, not to the window
                                    // size, and pull-up paging counts from it.
                                    currentCount = list.size();
                                    return list;
                                }
                            }
                        }
                    }
                } catch (HessianRuntimeException e){
                    // Remote and other errors are only logged; control falls to the final return
                    // null, which onPostExecute reports as a load failure.
                    Log.e(TAG,String.valueOf(e.getMessage()));
                }catch (Exception e){
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }else {
                Date start = dates[0];
                Date end = dates[1];
                if(start !=null && end!=null){
                    try {
                        // A null id list falls through to the failure result; an empty one gives
                        // an empty result with allCount 0 and no remote call.
                        if(deviceIdList != null){
                            allCount = 0;
                            if(deviceIdList.isEmpty()){
                                return new ArrayList<HistoryAlarmInfo>();
                            }
                            I_NdtMcAndroidRemoteApi api = app.getApi();
                            if(api != null){
                                // The count call takes only the range, so counts for all devices
                                // come back and are filtered here.
                                List<Ex_DeviceAlarmCount> deviceAlarmCountList = api.FacadegetAlarmCountBewteen(start,end);
                                if(deviceAlarmCountList != null){
                                    if(deviceAlarmCountList.isEmpty()){
                                        return new ArrayList<HistoryAlarmInfo>();
                                    }
                                    // Keeps the count entries whose device id matches a selected
                                    // id, comparing each entry against every id.
                                    List<Ex_DeviceAlarmCount> tempCountList = new ArrayList<Ex_DeviceAlarmCount>();
                                    for(Ex_DeviceAlarmCount tempCount:deviceAlarmCountList){
                                        if(tempCount!=null){
                                            for(int tempId:deviceIdList){
                                                if(tempCount.getDeviceId() == tempId){
                                                    tempCountList.add(tempCount);
                                                }
                                            }
                                        }
                                    }
                                    allCount =0;
                                    if(tempCountList != null){
                                        for(Ex_DeviceAlarmCount temp:tempCountList){
                                            if(temp != null){
                                                //temp.getAlarmCount()表示该设备报警总条数
                                                allCount += temp.getAlarmCount();
                                            }
                                        }
                                    }
                                    // Like the unfiltered path, the last page of the selected
                                    // devices' records is requested, where pull-up counts down from.
                                    List<Ex_AlarmInfo> allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, deviceIdList, Math.max(allCount - increment, 0), allCount);

                                    // The window is clamped at 0 by Math.max, e.g. allCount 7 asks
                                    // for 0..7 and allCount 135 for 115..135, through the query
                                    // overload that also takes the id list.
                                    if(allAlarms != null){
                                        if(allAlarms.isEmpty()){
                                            return new ArrayList<HistoryAlarmInfo>();
                                        }
                                        // Rows are built as in the unfiltered path, skipping
                                        // records while the helper is null.
                                        List<HistoryAlarmInfo> list = new ArrayList<HistoryAlarmInfo>();
                                        for(Ex_AlarmInfo temp:allAlarms){
                                            if(temp != null){
                                                HistoryAlarmInfo info = new HistoryAlarmInfo();
                                                info.setDeviceId(temp.getDeviceid());
                                                if(app.getHelper() != null){
                                                    info.setDeviceName(app.getHelper().getDeviceName((temp.getDeviceid())));
                                                    info.setAlarm(temp);
                                                    list.add(info);
                                                }
                                            }
                                        }
                                        currentCount = list.size();
                                        return list;
                                    }
                                }
                            }
                        }
                    }catch (HessianRuntimeException e){
                        Log.e(TAG,String.valueOf(e.getMessage()));
                    }catch (Exception e){
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                }
            }
            // Failure result for paths that end without rows or an empty page: missing dates, no
            // API, a null server list, or a caught exception.
            return null;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(List<HistoryAlarmInfo> result) {
            // A cancelled task, or one whose dialog was cancelled, leaves the list and the tip
            // untouched.
            if(isCancelled() || isCanceled){
                if(progressDialog !=null && progressDialog.isShowing()){
                    progressDialog.cancel();
                }
                return;
            }
            // Reached only for a live task: the progress dialog closes before the rows and tip are
            // updated.
            super.onPostExecute(result);
            if(progressDialog !=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // null means failure, while an empty list means the query succeeded with no rows;
            // empty and non-empty results both get the success toast.
            if(result != null){
                // An empty result detaches the adapter, so no rows from an earlier query stay
                // visible.
                if(result.isEmpty()){
                    if(historyAlarmsView != null){
                        historyAlarmsView.setAdapter(null);
                    }
                    // The tip follows the activity's isFirst at display time, not the task's copy.
                    if(HistoryAlarmActivity.this.isFirst){
                        tipTextView.setText("当前系统最近无报警");
                    }
                    else {
                        tipTextView.setText("总共"+allCount+"条数据，已显示0条");
                    }
                } else {
                    // The items are rebuilt and the adapter is set again. PullToRefreshTask
                    // notifies it on pull-up and sets it again on pull-down.
                    if(historyAlarmItems!= null){
                        historyAlarmItems.clear();
                        // Occurrence times are shown with seconds, unlike the minute-level pattern
                        // of the input fields.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for(HistoryAlarmInfo temp:result){
                            if(temp !=null){
                                Map<String, Object> item = new HashMap<String, Object>();
                                item.put("DeviceName", temp.getDeviceName());
                                // A result entry without an alarm record adds no row.
                                if(temp.getAlarm() != null){
                                    item.put("WarnId", temp.getAlarm().getWarnid());
                                    item.put("AlarmLevel", temp.getAlarm().getAlarmlevel());
                                    item.put("AlarmDate",formatter.format(temp.getAlarm().getOccureddate()));
                                    item.put("AlarmDescription", temp.getAlarm().getAlarmdescription());
                                    historyAlarmItems.add(item);
                                }
                            }
                        }
                        // Setting the adapter again re-attaches it after an earlier empty result
                        // or failure detached it.
                        if(historyAlarmsView != null){
                            historyAlarmsView.setAdapter(historyAlarmsAdapter);
                        }
                    }
                    if(HistoryAlarmActivity.this.isFirst){
                        tipTextView.setText("以上为最近的"+currentCount+"条报警");
                    } else {
                        tipTextView.setText("总共"+allCount+"条数据，已显示"+currentCount+"条");
                    }
                }
                Toast toast = Toast.makeText(HistoryAlarmActivity.this,R.string.current_alarm_load_success, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // On failure the list is detached and the tip cleared, so no stale rows stay next
                // to the failure toast.
                if(historyAlarmsView != null){
                    historyAlarmsView.setAdapter(null);
                }
                Toast toast = Toast.makeText(HistoryAlarmActivity.this,R.string.current_alarm_load_failed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                tipTextView.setText("");
            }
        }
    }

    /**
     * Rebuilds the other-device list from the application's resource snapshot; the important list
     * and the count tips are left as they are.
     */
    private class DeviceListTask extends AsyncTask<Void,Void,List<DeviceSelect>>{

        @Override
        protected List<DeviceSelect> doInBackground(Void... voids) {
            List<Ex_DeviceInfo>tempList = app.getMc_resources().getDevices();
            List<DeviceSelect> tempDeviceList = new ArrayList<DeviceSelect>();
            for(Ex_DeviceInfo temp:tempList){
                // Every device starts selected here (type 1), unlike onCreate, where other devices
                // start unselected, and no device is removed for being important.
                DeviceSelect sel = new DeviceSelect(temp.getName(),temp.getID(),1);
                tempDeviceList.add(sel);
            }
            return tempDeviceList;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(List<DeviceSelect> result) {
            super.onPostExecute(result);
            // The field is replaced before the adapter is rebuilt, so the select-all and done
            // listeners, which read the field, work on the new list.
            otherDeviceList = result;
            if(result == null){
                otherDeviceListView.setAdapter(null);
            } else {
                if(otherDeviceListView!=null){
                    otherBaseAdapter = new CustomBaseAdapter(otherDeviceList, HistoryAlarmActivity.this, HistoryAlarmActivity.this);
                    otherDeviceListView.setAdapter(otherBaseAdapter);
                }
            }
        }
    }

    /**
     * Paging task behind the pull gestures. A pull-down repeats HisotryAlarmTask's fresh query and
     * replaces the rows; a pull-up fetches the next older window below the rows shown and appends
     * it. It shows no progress dialog and signals refresh completion after handling a result.
     */
    private class PullToRefreshTask extends AsyncTask<Date, Void, List<HistoryAlarmInfo>> {

        /**
         * Mode copied from the activity when the pull starts, as in HisotryAlarmTask.
         */
        private boolean isFirst;
        private boolean isPullDown;//是否是下拉刷新
        /**
         * The list object that was currentDeviceIdList when the pull started.
         */
        private List<Integer> deviceIdList;

        public PullToRefreshTask(boolean isFirst,boolean isPullDown,List<Integer> deviceIdList) {
            this.isFirst = isFirst;
            this.isPullDown = isPullDown;
            this.deviceIdList = deviceIdList;
        }

        @Override
        protected List<HistoryAlarmInfo> doInBackground(Date... dates) {

            // Only AsyncTask's own cancellation is checked; there is no dialog flag here.
            if(isCancelled()){
                return null;
            }

            // The four branches are unfiltered or filtered mode crossed with pull-down or pull-up.
            if(isFirst){
                // Unfiltered pull-down: recount and fetch the last window exactly as the initial
                // query does, resetting currentCount.
                if(isPullDown){
                    try {
                        Date start = dates[0];
                        Date end = dates[1];
                        if(start !=null && end!=null){
                            I_NdtMcAndroidRemoteApi api = app.getApi();
                            if(api != null){
                                List<Ex_DeviceAlarmCount> deviceAlarmCountList = api.FacadegetAlarmCountBewteen(start,end);
                                if(deviceAlarmCountList != null){
                                    if(deviceAlarmCountList.isEmpty()){
                                        return new ArrayList<HistoryAlarmInfo>();
                                    }
                                    allCount =0;
                                    for(Ex_DeviceAlarmCount temp:deviceAlarmCountList){
                                        if(temp != null){
                                            //temp.getAlarmCount()表示该设备报警总条数
                                            allCount += temp.getAlarmCount();
                                        }
                                    }
                                    List<Ex_AlarmInfo> allAlarms;
                                    if(allCount < increment && allCount > -1){
                                        allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, 0, increment);
                                    } else {
                                        allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, allCount - increment, allCount);
                                    }
                                    if(allAlarms != null){
                                        if(allAlarms.isEmpty()){
                                            return new ArrayList<HistoryAlarmInfo>();
                                        }
                                        List<HistoryAlarmInfo> list = new ArrayList<HistoryAlarmInfo>();
                                        for(Ex_AlarmInfo temp:allAlarms){
                                            if(temp != null){
                                                HistoryAlarmInfo info = new HistoryAlarmInfo();
                                                info.setDeviceId(temp.getDeviceid());
                                                if(app.getHelper() != null){
                                                    info.setDeviceName(app.getHelper().getDeviceName((temp.getDeviceid())));
                                                    info.setAlarm(temp);
                                                    list.add(info);
                                                }
                                            }
                                        }
                                        currentCount = list.size();
                                        return list;
                                    }
                                }
                            }
                        }
                    }catch (HessianRuntimeException e){
                        Log.e(TAG,String.valueOf(e.getMessage()));
                    }catch (Exception e){
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                }else {
                    try {
                        // When every counted alarm is already shown, an empty page is returned
                        // without a remote call.
                        if(allCount == currentCount){
                            return new ArrayList<HistoryAlarmInfo>();
                        }
                        Date start = dates[0];
                        Date end = dates[1];
                        if(start !=null && end!=null){
                            I_NdtMcAndroidRemoteApi api = app.getApi();
                            if(api != null){
                                // gap counts the records not yet shown, working back from the end.
                                // E.g. allCount 135 with 20 rows shown: gap 115 asks for 95..115
                                // and currentCount becomes 40; later gaps 95, 75 and so on down to
                                // 15, which asks for 0..15.
                                int gap = allCount - currentCount;
                                List<Ex_AlarmInfo> allAlarms;
                                // A gap below one page fetches the remainder from 0; a gap of a
                                // page or more fetches the 20 records just below it.
                                if(gap < increment && gap > 0){
                                    allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, 0, gap);
                                } else {
                                    allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, gap - increment, gap);
                                }
                                if(allAlarms != null){
                                    if(allAlarms.isEmpty()){
                                        return new ArrayList<HistoryAlarmInfo>();
                                    }
                                    List<HistoryAlarmInfo> list = new ArrayList<HistoryAlarmInfo>();
                                    for(Ex_AlarmInfo temp:allAlarms){
                                        if(temp != null){
                                            HistoryAlarmInfo info = new HistoryAlarmInfo();
                                            info.setDeviceId(temp.getDeviceid());
                                            if(app.getHelper() != null){
                                                info.setDeviceName(app.getHelper().getDeviceName((temp.getDeviceid())));
                                                info.setAlarm(temp);
                                                list.add(info);
                                            }
                                        }
                                    }
                                    // Adds instead of assigning, so the counter covers every row
                                    // shown across pulls until a pull-down or a fresh query resets
                                    // it.
                                    currentCount += list.size();
                                    return list;
                                }
                            }
                        }
                    }catch (HessianRuntimeException e){
                        Log.e(TAG,String.valueOf(e.getMessage()));
                    }catch (Exception e){
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                }
            }else {
                // Filtered pull-down: same steps as HisotryAlarmTask's filtered path, using this
                // task's id list.
                if(isPullDown) {
                    Date start = dates[0];
                    Date end = dates[1];
                    if(start !=null && end!=null){
                        try {
                            if(deviceIdList != null){
                                allCount = 0;
                                if(this.deviceIdList.isEmpty()){
                                    return new ArrayList<HistoryAlarmInfo>();
                                }
                                I_NdtMcAndroidRemoteApi api = app.getApi();
                                if(api != null){
                                    List<Ex_DeviceAlarmCount> deviceAlarmCountList = api.FacadegetAlarmCountBewteen(start,end);
                                    if(deviceAlarmCountList != null){
                                        if(deviceAlarmCountList.isEmpty()){
                                            return new ArrayList<HistoryAlarmInfo>();
                                        }
                                        List<Ex_DeviceAlarmCount> tempCountList = new ArrayList<Ex_DeviceAlarmCount>();
                                        for(Ex_DeviceAlarmCount tempCount:deviceAlarmCountList){
                                            if(tempCount!=null){
                                                for(int tempId:deviceIdList){
                                                    if(tempCount.getDeviceId() == tempId){
                                                        tempCountList.add(tempCount);
                                                    }
                                                }
                                            }
                                        }
                                        allCount =0;
                                        if(tempCountList != null){
                                            for(Ex_DeviceAlarmCount temp:tempCountList){
                                                if(temp != null){
                                                    //temp.getAlarmCount()表示该设备报警总条数
                                                    allCount += temp.getAlarmCount();
                                                }
                                            }
                                        }
                                        // Last window of the selected devices' records, clamped at
                                        // 0 as in the initial filtered query.
                                        List<Ex_AlarmInfo> allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, this.deviceIdList, Math.max(allCount - increment, 0), allCount);

                                        if(allAlarms != null){
                                            if(allAlarms.isEmpty()){
                                                return new ArrayList<HistoryAlarmInfo>();
                                            }
                                            List<HistoryAlarmInfo> list = new ArrayList<HistoryAlarmInfo>();
                                            for(Ex_AlarmInfo temp:allAlarms){
                                                if(temp != null){
                                                    HistoryAlarmInfo info = new HistoryAlarmInfo();
                                                    info.setDeviceId(temp.getDeviceid());
                                                    if(app.getHelper() != null){
                                                        info.setDeviceName(app.getHelper().getDeviceName((temp.getDeviceid())));
                                                        info.setAlarm(temp);
                                                        list.add(info);
                                                    }
                                                }
                                            }
                                            // Pull-down resets the shown count to this page, so
                                            // the next pull-up starts just below it.
                                            currentCount = list.size();
                                            return list;
                                        }
                                    }
                                }
                            }
                        }catch (HessianRuntimeException e){
                            Log.e(TAG,String.valueOf(e.getMessage()));
                        }catch (Exception e){
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }
                } else {
                    try {
                        // Filtered pull-up stops without a remote call once the counts meet, as in
                        // the unfiltered case.
                        if(allCount == currentCount){
                            return new ArrayList<HistoryAlarmInfo>();
                        }
                        Date start = dates[0];
                        Date end = dates[1];
                        if(start !=null && end!=null){
                            // A null id list falls through to the failure result; an empty one
                            // gives an empty page.
                            if(this.deviceIdList != null){
                                if(this.deviceIdList.isEmpty()){
                                    return new ArrayList<HistoryAlarmInfo>();
                                }
                                I_NdtMcAndroidRemoteApi api = app.getApi();
                                if(api != null){
                                    // Same gap arithmetic as the unfiltered pull-up, e.g. allCount
                                    // 50 and currentCount 40 give gap 10 and the window 0..10, but
                                    // each window covers only the selected devices.
                                    int gap = allCount - currentCount;
                                    List<Ex_AlarmInfo> allAlarms;
                                    if(gap < increment && gap > 0){
                                        allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, this.deviceIdList, 0, gap);
                                    } else {
                                        allAlarms = api.PartFacadeAlarmRecordsQUery(start, end, this.deviceIdList, gap - increment, gap);
                                    }
                                    if(allAlarms != null){
                                        if(allAlarms.isEmpty()){
                                            return new ArrayList<HistoryAlarmInfo>();
                                        }
                                        List<HistoryAlarmInfo> list = new ArrayList<HistoryAlarmInfo>();
                                        for(Ex_AlarmInfo temp:allAlarms){
                                            if(temp != null){
                                                HistoryAlarmInfo info = new HistoryAlarmInfo();
                                                info.setDeviceId(temp.getDeviceid());
                                                if(app.getHelper() != null){
                                                    info.setDeviceName(app.getHelper().getDeviceName((temp.getDeviceid())));
                                                    info.setAlarm(temp);
                                                    list.add(info);
                                                }
                                            }
                                        }
                                        currentCount += list.size();
                                        return list;
                                    }
                                }
                            }
                        }
                    }catch (HessianRuntimeException e){
                        Log.e(TAG,String.valueOf(e.getMessage()));
                    }catch (Exception e){
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                }
            }
            // Failure result for every path that returned neither rows nor an empty page.
            return null;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(List<HistoryAlarmInfo> result) {
            super.onPostExecute(result);
            // A cancelled pull returns before onRefreshComplete.
            if(isCancelled()){
                return;
            }
            // A successful pull-up with no rows still gets the success toast.
            if(result != null){
                // An empty pull-up page keeps the rows shown and appends nothing.
                if(result.isEmpty() && isPullDown){
                    // An empty pull-down detaches the adapter, like an empty fresh query.
                    if(historyAlarmsView != null){
                        historyAlarmsView.setAdapter(null);
                    }
                    if(HistoryAlarmActivity.this.isFirst){
                        tipTextView.setText("当前系统最近无报警");
                    }
                    else {
                        tipTextView.setText("总共"+allCount+"条数据，已显示0条");
                    }
                } else {
                    if(historyAlarmItems!= null){
                        // Only a pull-down clears the rows; a pull-up keeps them and adds the
                        // older page after them, so older alarms appear further down.
                        if(isPullDown){
                            historyAlarmItems.clear();
                        }
                        // Same row mapping as HisotryAlarmTask: dates with seconds, and no row for
                        // an entry without an alarm.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for(HistoryAlarmInfo temp:result){
                            if(temp !=null){
                                Map<String, Object> item = new HashMap<String, Object>();
                                item.put("DeviceName", temp.getDeviceName());
                                if(temp.getAlarm() != null){
                                    item.put("WarnId", temp.getAlarm().getWarnid());
                                    item.put("AlarmLevel", temp.getAlarm().getAlarmlevel());
                                    item.put("AlarmDate",formatter.format(temp.getAlarm().getOccureddate()));
                                    item.put("AlarmDescription", temp.getAlarm().getAlarmdescription());
                                    historyAlarmItems.add(item);
                                }
                            }
                        }
                        if(historyAlarmsView != null){
                            // The adapter wraps historyAlarmItems itself, so a notify is enough
                            // to show appended rows. A pull-down sets it again, since an empty
                            // result detached it, and in portrait no first query set it.
                            if(isPullDown){
                                historyAlarmsView.setAdapter(historyAlarmsAdapter);
                            } else {
                                historyAlarmsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    if(HistoryAlarmActivity.this.isFirst){
                        tipTextView.setText("以上为最近的"+currentCount+"条报警");
                    } else {
                        tipTextView.setText("总共"+allCount+"条数据，已显示"+currentCount+"条");
                    }
                }
                Toast toast = Toast.makeText(HistoryAlarmActivity.this,R.string.current_alarm_load_success, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(HistoryAlarmActivity.this,R.string.current_alarm_load_failed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                tipTextView.setText("");
            }
            // The wrapper stays in its refreshing state until onRefreshComplete, so it is called
            // for success, empty and failure results alike.
            if(mPullRefreshListView != null){
                mPullRefreshListView.onRefreshComplete();
            }
        }
    }
}
