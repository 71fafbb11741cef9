/*
 * Hosts the main screen: a side menu swaps the fragment shown in the main container, and a status
 * view shows link state in green or red. The activity registers with the application as a Noticed
 * listener and forwards resource changes to whichever fragment is current. A public static
 * handler, rebuilt in each onCreate, takes messages from other code: heartbeat records, codes 2
 * and 3 that recolour the status view, and code 4, which onDestroy also sends. currentFragment is
 * the state shared by menu clicks, recreation and change notifications.
 */
package com.jaldario.mc.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.notify.Noticed;
import com.jaldario.mc.app.framgnet.AlarmFragment;
import com.jaldario.mc.app.framgnet.ParameterFragment;
import com.jaldario.mc.app.framgnet.SamplingFragment;
import com.jaldario.mc.app.framgnet.SettingFragment;
import com.jaldario.mc.app.framgnet.SurveyFragment;
import com.jaldario.mc.app.framgnet.SysInfoFragment;
import com.jaldario.mc.app.service.NdtMcStatusCheckService;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import ndt.mc.shared.definition.thirdparty.notification.Ex_HeartBeatNotificationRecord;

public class MainActivity extends BaseActivity implements View.OnClickListener, Noticed {

    /**
     * 心跳通知消息的标志
     */
    public static int FLAG = 1;

    /**
     * Time in ms of the last heartbeat record received through the handler.
     */
    private long currentHeartTime;

    private ResideMenu resideMenu;
    private ResideMenuItem itemHome;
    private ResideMenuItem itemAlarms;
    private ResideMenuItem itemSamplings;
    private ResideMenuItem itemParameters;
    private ResideMenuItem itemSettings;
    private ResideMenuItem itemSysInfo;
    private Fragment currentFragment;
    /**
     * 系统Application类，提供全局变量和方法
     */
    private NdtSystemApplication app;
    /**
     * Actionbar
     */
    private ActionBar actionBar;
    /**
     * 网络连接状态的视图
     */
    private ImageView statusView;

    /**
     * Static so other components can post to it; each onCreate replaces it with a handler bound to
     * that instance's views.
     */
    public static Handler handler;
    private boolean isStatusCheckStop = false;

    @SuppressLint({ "NewApi", "HandlerLeak" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // 赋值注册应用程序
        app = ((NdtSystemApplication) getApplication());
        // Undone in onDestroy; until then the application can call onResourcesChanged on this
        // activity.
        app.register(this);
        // The action bar's click listener reads resideMenu only when clicked, so building the menu
        // afterwards still works.
        initActionBar(R.layout.ndt_custom_actionbar);
        setUpMenu();
        // Only on a fresh start. After recreation the fragment manager restores the shown fragment
        // itself, and it is looked up by its tag.
        if (savedInstanceState == null) {
            currentFragment = new SurveyFragment();
            changeFragment(currentFragment);
        } else {
            currentFragment = getFragmentManager().findFragmentByTag("fragment");
        }
        // 获取网络连接状态视图
        statusView = (ImageView) findViewById(R.id.link_status);
        // 判断当前网络连接状态
        if (NdtMcStatusCheckService.isLink) {
            // The starting colour comes from the check service's static flag at creation time;
            // later changes arrive as handler messages 2 and 3.
            statusView.setBackgroundColor(Color.GREEN);
        } else {
            statusView.setBackgroundColor(Color.RED);
        }
        // 初始化Handler
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 下位机状态推送
                if (msg.what == FLAG) {
                    // Only a heartbeat record updates the time; other payloads sent with this code
                    // are ignored.
                    if (msg.obj != null && msg.obj instanceof Ex_HeartBeatNotificationRecord) {
                        currentHeartTime = System.currentTimeMillis();
                    }
                } else if (msg.what == 2) {
                    statusView.setBackgroundColor(Color.RED);
                } else if (msg.what == 3) {
                    statusView.setBackgroundColor(Color.GREEN);
                } else if (msg.what == 4) {
                    isStatusCheckStop = true;
                }

            }

        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.unRegister(this);
        // Sent after unregistering; the handler sets isStatusCheckStop on the activity it was
        // created in.
        handler.sendEmptyMessage(4);
    }

    private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.bg_settings);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);
        // create menu items;
        itemHome = new ResideMenuItem(this, R.drawable.icon_home, getString(R.string.itemSurvey));
        itemAlarms = new ResideMenuItem(this, R.drawable.ic_warning, getString(R.string.itemAlarms));
        itemSamplings = new ResideMenuItem(this, R.drawable.ic_chart, getString(R.string.itemSampling));
        itemParameters = new ResideMenuItem(this, R.drawable.ic_parameter, getString(R.string.itemParameter));
        itemSettings = new ResideMenuItem(this, R.drawable.icon_settings, getString(R.string.itemSetting));
        itemSysInfo = new ResideMenuItem(this, R.drawable.icon_settings, getString(R.string.itemSysInfo));
        itemHome.setOnClickListener(this);
        itemAlarms.setOnClickListener(this);
        itemSamplings.setOnClickListener(this);
        itemParameters.setOnClickListener(this);
        itemSettings.setOnClickListener(this);
        itemSysInfo.setOnClickListener(this);
        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemAlarms, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSamplings, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemParameters, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSysInfo, ResideMenu.DIRECTION_LEFT);
        // Swipe opening works on the left only, the side all items were added to.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
    }

    private void initActionBar(int layoutResId) {
        actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(layoutResId);
        View actionBarView = findViewById(R.id.actionbar_menu);
        actionBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }

        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is routed through the side menu, and its return value becomes the activity's
        // result.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        if (view == itemHome) {
            // Home is replaced only when a survey is not already shown; the other items always
            // build a new fragment, even for the type already on screen.
            if (!(currentFragment instanceof SurveyFragment)) {
                currentFragment = new SurveyFragment();
                changeFragment(currentFragment);
            }
        } else if (view == itemAlarms) {
            currentFragment = new AlarmFragment();
            changeFragment(currentFragment);
        } else if (view == itemSamplings) {
            currentFragment = new SamplingFragment();
            changeFragment(currentFragment);
        } else if (view == itemParameters) {
            currentFragment = new ParameterFragment();
            changeFragment(currentFragment);
        } else if (view == itemSettings) {
            currentFragment = new SettingFragment();
            changeFragment(currentFragment);
        } else if (view == itemSysInfo) {
            currentFragment = new SysInfoFragment();
            changeFragment(currentFragment);
        }
        // 当用户点击侧边菜单内菜单项之后，切换相应的界面，并将侧边菜单关闭
        resideMenu.closeMenu();
    }

    private void changeFragment(Fragment targetFragment) {
        // The ignored-view list is cleared before each swap, so views added by the previous
        // fragment through getResideMenu do not stay in it.
        resideMenu.clearIgnoredViewList();
        // The tag is what onCreate uses to find the restored fragment after recreation; replace
        // removes whatever fragment the container holds.
        getFragmentManager().beginTransaction().replace(R.id.main_container, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    /**
     * The three interfaces give the method names that onResourcesChanged calls on the matching
     * fragments.
     */
    public interface SamplingFragmentCallBack {
        public void onResourcesUpdated();
    }

    public interface ParameterFragmentCallBack {
        public void onDeviceListChanged();
    }

    public interface SurveyFragmentCallBack {
        public void onDeviceListChanged();
    }

    /**
     * 获取侧边栏，用于向控件内添加子组件
     */
    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    /**
     * 当资源数据更新的时候，通知正在显示的Fragment变化数据
     */
    @Override
    public void onResourcesChanged() {
        // Only survey, sampling and parameter fragments are told: survey and parameter get
        // onDeviceListChanged, sampling gets onResourcesUpdated, and the other fragments are left
        // alone.
        if (currentFragment instanceof SurveyFragment) {
            ((SurveyFragment) currentFragment).onDeviceListChanged();
        } else if (currentFragment instanceof SamplingFragment) {
            ((SamplingFragment) currentFragment).onResourcesUpdated();
        } else if (currentFragment instanceof ParameterFragment) {
            ((ParameterFragment) currentFragment).onDeviceListChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing, so the activity and its
        // handler stay alive. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Passing false moves the task back only when this activity is its root.
            this.moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
