/*
 * Shows a password screen and, on a button press, runs a background login. The login first checks
 * the typed password against the one stored in the app's settings file, then builds the server URL
 * from the default preferences, registers this client with the remote Hessian API and downloads
 * its resources. The activity's random UDP port and app id are used in the remote registration and
 * again as extras of the UDP service started after success. Results travel from doInBackground to
 * onPostExecute as one of four integer codes, or as null when the task or its dialog was
 * cancelled. The application object holds the shared state: settings, proxy factory, API,
 * resources and URLs.
 */
package com.jaldario.mc.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianRuntimeException;
import com.jaldario.mc.app.R;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.custom.widget.CustomProgressDialog;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;

import org.apache.http.conn.util.InetAddressUtils;

public class LoginPageActivity extends BaseActivity {

    /**
     * 系统Application类，提供全局变量和方法
     */
    private NdtSystemApplication application;
    // ///////////////////////////////////登录//////////////////////////////////////
    /**
     * 抽屉菜单控制器
     */
    private DrawerLayout drawerLayout;
    /**
     * 登录按钮
     */
    private Button loginButton;
    /**
     * 密码输入框
     */
    private EditText passwordEditText;
    /**
     * 登录异步任务
     */
    private LoginTask loginTask;
    /**
     * Result codes passed from doInBackground to onPostExecute; a null result instead means the
     * run was cancelled, and then nothing is shown.
     */
    private final int pleaseInputPassword = 1;
    private final int wrongPassword = 2;
    private final int loginOk = 0;
    private final int loginFailed = 3;
    /**
     * 本地UDP应答报文接收端口号
     */
    private int localUdpBindingPort;
    /**
     * 当前App的APPID
     */
    private long appId;

    /**
     * Server host and port read in doInBackground; the port falls back to 8080 when the stored
     * text is not an integer.
     */
    private String ip;
    private int port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        // ////////////////////////////////////////////////全局变量//////////////////////////////////////////
        application = (NdtSystemApplication) getApplication();
        // ///////////////////////////////////控件的初始化/////////////////////////////////////////////////////
        // 初始化抽屉菜单
        drawerLayout = (DrawerLayout) findViewById(R.id.sliding_layout);
        // 初始化登录按钮
        loginButton = (Button) findViewById(R.id.loginButton);
        // 初始化密码输入框
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        // The field starts with fixed text, so pressing login without editing submits that text as
        // the password.
        passwordEditText.setText("ndt");
        // 初始化登录按钮点击事件监听器
        loginButton.setOnClickListener(new LoginListener());
        loginTask = new LoginTask();
        if (android.os.Build.VERSION.SDK_INT > 9) {
            // permitAll lifts StrictMode's thread checks on the main thread, including its check
            // on network calls there.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // 随机产生客户端使用的本地UDP端口号和AppID
        Random rdm = new Random(System.currentTimeMillis());
        // The port falls in 12001..13024: the absolute value mod 1024 gives 0..1023, then 12001 is
        // added; a draw of 5000 gives 5000 % 1024 = 904 and port 12905. Both values stay fixed for
        // this activity instance and are sent to the server and to the UDP service.
        localUdpBindingPort = Math.abs(rdm.nextInt()) % 1024 + 12000 + 1;
        // The app id falls in 888889..892984 by the same scheme with 4096 buckets; a draw of 5000
        // gives 904 and id 889793.
        appId = 888888 + Math.abs(rdm.nextInt()) % 4096 + 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ///////////////////////////////////任务的数据交互///////////////////////////////////////////////////
        if ((loginTask != null) && (loginTask.getStatus() == AsyncTask.Status.RUNNING)) {
            // cancel(true) may interrupt the background thread; onCancelled then closes the dialog
            // instead of onPostExecute.
            loginTask.cancel(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // 为actionbar加载不同的菜单内容
        getMenuInflater().inflate(R.menu.login, m);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        // The config item toggles the left drawer; any other item falls through to the base class.
        if (item.getItemId() == R.id.login_config) {
            if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.openDrawer(Gravity.LEFT);
            } else {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
            result = true;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 登录按钮点击事件监听器
     */
    private class LoginListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A new task is made per click, because an AsyncTask instance can be executed only
            // once.
            loginTask = new LoginTask();
            loginTask.execute();
        }
    }

    /**
     * 登录任务
     */
    private class LoginTask extends AsyncTask<Void, Void, Integer> {

        /**
         * 加载对话框，当在执行任务的时候提供等待显示
         */
        private CustomProgressDialog progressDialog;

        /**
         * Set by the dialog's cancel listener and polled by doInBackground and onPostExecute
         * alongside the task's own isCancelled flag.
         */
        private boolean isCanceled;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // 实例化进度对话框
            progressDialog = CustomProgressDialog.createDialog(LoginPageActivity.this);
            progressDialog.setMessage("正在加载中...");
            progressDialog.show();
            // Cancelling the dialog only raises the flag; work already running in the background
            // goes on, but its result is discarded.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    isCanceled = true;
                }
            });
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer returnFlag = null;
            // Cancelled before any work: close the dialog and return null.
            if (isCancelled() || isCanceled) {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                return returnFlag;
            }
            // 获得用户输入的密码
            String userPasswd = passwordEditText.getText().toString().trim();
            // 判断密码格式
            if ((userPasswd == null) || userPasswd.isEmpty()) {
                if (!isCancelled() && !isCanceled) {
                    returnFlag = pleaseInputPassword;
                }
                return returnFlag;
            }
            // Settings may not be loaded yet, so they are opened from the prefs file before the
            // stored password is read and the URL is written to them.
            if (application.getSettings() == null) {
                application.setSettings(getSharedPreferences(application.getPrefsFileName(), 0));
            }
            // 获取设置文件中存储的密码
            String settingPassword = application.getSettings().getString("password", "");
            // 判断输入的密码和设置中的密码运行不匹配的时候提示用户
            if (!userPasswd.equals(settingPassword)) {
                if (!isCancelled() && !isCanceled) {
                    returnFlag = wrongPassword;
                }
                return returnFlag;
            }
            // ///////////////////////////////Java实现Servlet过程//////////////////////////////////////////
            // 注意：将ip域名的地址分拆出来
            SharedPreferences preParams = PreferenceManager.getDefaultSharedPreferences(LoginPageActivity.this);
            try {
                // Host and port come from the default preferences, not from the settings file that
                // holds the password; a port text such as "80a" fails to parse and becomes 8080.
                ip = preParams.getString("serverIp", "192.168.0.100");
                String temp = preParams.getString("serverPort", "8080");
                port = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                port = 8080;
            }

            System.out.println("当前的IP地址和端口号是" + ip + ":" + port);
            application.setWebServiceUrl("http://" + ip + ":" + port + "/" + application.getServlet());
            // 注意：IP单独扔一边，用全局变量保持
            application.setIp(ip);
            application.getSettings().edit()
                    .putString("webServiceUrl", application.getWebServiceUrl()).commit();
            // This blocking network call runs on the task's background thread.
            if (loginAndRegister(application.getWebServiceUrl())) {

                // The API object is only set inside loginAndRegister, so the heartbeat port must
                // be read after it returns true. A failed call fails the login.
                try {
                    int serverPort = application.getApi().getnUdpClientHeartbeatReceivingServerPort();
                    application.setServerPort(serverPort);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isCancelled() && !isCanceled) {
                        returnFlag = loginFailed;
                    }
                    return returnFlag;
                }

                if (!isCancelled() && !isCanceled) {
                    returnFlag = loginOk;
                }
            } else {
                if (!isCancelled() && !isCanceled) {
                    returnFlag = loginFailed;
                }
            }

            return returnFlag;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // A run cancelled through the dialog still reaches here, since only isCanceled was
            // set; it closes any open dialog and shows nothing.
            if (isCancelled() || isCanceled) {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                return;
            }
            super.onPostExecute(result);
            // 取消进度对话框以免泄露
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result shows nothing; codes 1, 2 and 3 each show a centred short toast, and
            // any other code, here only 0, completes the login.
            if (result != null) {
                if (result == pleaseInputPassword) {
                    // 提示用户输入密码
                    Toast popupMessage = Toast.makeText(LoginPageActivity.this, R.string.please_input_password,
                            Toast.LENGTH_SHORT);
                    popupMessage.setGravity(Gravity.CENTER, 0, 0);
                    popupMessage.show();
                } else if (result == wrongPassword) {
                    // 提示用户密码不匹配
                    Toast popupMessage = Toast.makeText(LoginPageActivity.this, R.string.wrong_password,
                            Toast.LENGTH_SHORT);
                    popupMessage.setGravity(Gravity.CENTER, 0, 0);
                    popupMessage.show();
                } else if (result == loginFailed) {
                    // 提示用户连接失败
                    Toast popupMessage = Toast.makeText(LoginPageActivity.this, R.string.link_failed,
                            Toast.LENGTH_SHORT);
                    popupMessage.setGravity(Gravity.CENTER, 0, 0);
                    popupMessage.show();
                } else {

                    if (application.getSettings() == null) {
                        application.setSettings(getSharedPreferences(application.getPrefsFileName(), 0));
                    }
                    // The login mark goes into the same settings file the password was read from.
                    application.getSettings().edit().putBoolean("isLogined", true)
                            .commit();
                    // 启动服务并切换到下一个Activity
                    Intent intent = new Intent();
                    // setPackage limits the action to components of this app. The UDP service gets
                    // the same port and app id that were sent to the server at registration.
                    intent.setAction(application.getUDP_SERVICE());
                    intent.setPackage(getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putInt("localUdpBindingPort", localUdpBindingPort);
                    bundle.putLong("appId", appId);
                    intent.putExtras(bundle);
                    startService(intent);
                    Intent checkIntent = new Intent();
                    checkIntent.setAction(application.getCHECK_SERVICE());
                    checkIntent.setPackage(getPackageName());
                    startService(checkIntent);
                    Intent homeIntent = new Intent();
                    homeIntent.setClass(LoginPageActivity.this, MainActivity.class);
                    LoginPageActivity.this.startActivity(homeIntent);
                    // finish removes the login screen from the back stack, so going back from the
                    // main screen does not return here.
                    LoginPageActivity.this.finish();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A task cancelled in onPause skips onPostExecute, so the dialog is closed here.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }

    }

    /**
     * 访问Servlet获得远程API，并登陆注册
     */
    private boolean loginAndRegister(String webServiceUrl) {
        // Returns true only when registration succeeds and a non-null resource set is downloaded;
        // a failed registration, null resources or any exception gives false, which the caller
        // turns into the link-failed toast.
        boolean result = false;
        if (application == null) {
            application = (NdtSystemApplication) getApplication();
        }
        if (application != null) {
            try {
                // The proxy factory is made once and kept in the application for later calls; only
                // the API proxy is rebuilt, for the URL passed in each time.
                if (application.getProxyFactory() == null) {
                    application.setProxyFactory(new HessianProxyFactory());
                    application.getProxyFactory().setHessian2Reply(false);
                    application.getProxyFactory().setOverloadEnabled(true);
                }
                application.setApi((I_NdtMcAndroidRemoteApi) application
                        .getProxyFactory()
                        .create(I_NdtMcAndroidRemoteApi.class, webServiceUrl,
                                this.getClassLoader()));
                I_NdtMcAndroidRemoteApi api = application.getApi();
                ArrayList<String> localAddress = new ArrayList<String>();
                // When no IPv4 address is found, the list is sent empty.
                String strLocalIP = getLocalHostIp();
                if (strLocalIP != null && !strLocalIP.isEmpty()) {
                    localAddress.add(strLocalIP);
                }
                boolean registerOK = api.registerClient(appId, localAddress,
                        localUdpBindingPort, 300000L);
                if (!registerOK) {
                    System.out.println("客户端登录注册失败！");
                    result = false;
                } else {
                    Ex_McResourcesInfo mc_resources = api.downloadResources();
                    if (mc_resources != null) {
                        // The resources and a helper built from them are stored in the application
                        // for use after login.
                        application.setMc_resources(mc_resources);
                        ResourcesHelper helper =new ResourcesHelper(mc_resources);
                        application.setHelper(helper);
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = false;
            } catch (HessianRuntimeException e) {
                e.printStackTrace();
                result = false;
                System.out.println("客户端登录注册失败！");
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                System.out.println("客户端登录注册失败！");
            }

        } else {
            result = false;
        }

        return result;
    }

    // 获取本地ip
    private String getLocalHostIp() {
        // Returns the first non-loopback IPv4 address in interface enumeration order, skipping
        // IPv6 ones, or null when there is none or listing the interfaces fails.
        String ipaddress = null;

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        if (!InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                            continue;
                        }
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("LoginPageActivity", "获取本地ip地址失败");
            e.printStackTrace();
        }

        return ipaddress;

    }
}
