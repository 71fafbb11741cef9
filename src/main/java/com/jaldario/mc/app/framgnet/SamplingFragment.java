/*
 * Fetches a sampling chart image from the remote API for a chosen sampling record over the last N
 * hours and shows it, keeping the raw bytes so a tap on the image opens SamplingActivity with
 * them. initSamplingList fills the spinner from the application's sampling records; it runs from
 * onActivityCreated only in landscape, and again through onResourcesUpdated, the
 * MainActivity.SamplingFragmentCallBack method. The view button starts a SamplingViewTask, which
 * reads the spinner and number picker in the background, calls PrintReport and decodes the
 * returned bytes into the image view. onPause cancels a running task and closes its progress
 * dialog.
 */
package com.jaldario.mc.app.framgnet;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.caucho.hessian.client.HessianRuntimeException;
import com.jaldario.mc.app.R;
import com.jaldario.mc.app.activity.MainActivity;
import com.jaldario.mc.app.activity.SamplingActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.util.Util;
import com.jaldario.mc.app.custom.widget.CustomProgressDialog;
import com.jaldario.mc.app.service.GetResourcesService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_McDeviceParameterSamplingRecordInfo;
import ndt.mc.shared.definition.thirdparty.Ex_McResourcesInfo;

public class SamplingFragment extends Fragment implements MainActivity.SamplingFragmentCallBack, View.OnClickListener {

    private static final String TAG = "SamplingFragment";
    private ImageView imageView;
    private NdtSystemApplication app;
    private ResourcesHelper helper;
    private Spinner spinner;
    private NumberPicker numberPicker;
    private Button viewButton;
    /**
     * Sampling records whose order the spinner rows follow; the background task indexes it with
     * the spinner's selected position.
     */
    private List<Ex_McDeviceParameterSamplingRecordInfo> samplingList;
    /**
     * Bytes of the last loaded chart, or null after a failed load; the image click starts
     * SamplingActivity only when it is non-null.
     */
    private byte[] samplingByte;
    /**
     * Most recent task, kept so onPause can cancel it.
     */
    private SamplingViewTask samplingViewTask;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sampling, container, false);
        imageView = (ImageView)view.findViewById(R.id.sampling_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(samplingByte != null){
                    Intent intent = new Intent();
                    intent.putExtra("samplingByte",samplingByte);
                    intent.setClass(getActivity(), SamplingActivity.class);
                    startActivity(intent);
                }
            }
        });
        spinner = (Spinner)view.findViewById(R.id.sampling_spinner);
        numberPicker = (NumberPicker)view.findViewById(R.id.sampling_numberPicker);
        // Time span in hours for the report window: 1 to 48, default 12.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(48);
        numberPicker.setValue(12);
        viewButton = (Button)view.findViewById(R.id.sampling_view_button);
        viewButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts empty so a view click before initSamplingList runs finds no record and ends with
        // the load-failed toast.
        samplingList = new ArrayList<Ex_McDeviceParameterSamplingRecordInfo>();
        app = (NdtSystemApplication) getActivity().getApplication();
        // Without helper or resources the resource service is started and the spinner stays empty;
        // otherwise the helper is ensured and the list is built only when the screen is in
        // landscape.
        if(app.getHelper() == null){
            if(app.getMc_resources() == null){
                Intent intent = new Intent();
                intent.setClass(getActivity(), GetResourcesService.class);
                intent.putExtra("action", "com.jaldario.mc.app.RESOURCES_RECEIVER");
                getActivity().startService(intent);
            }else{
                app.setHelper(new ResourcesHelper(app.getMc_resources()));
                if (getActivity().getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    initSamplingList();
                }

            }
        }else{
            if (getActivity().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                initSamplingList();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a task still running is stopped: its dialog is cancelled and cancel(true) asks for
        // the background thread to be interrupted.
        if(samplingViewTask != null && samplingViewTask.getStatus() == AsyncTask.Status.RUNNING){
            if (samplingViewTask.getProgressDialog() != null && samplingViewTask.getProgressDialog().isShowing()) {
                samplingViewTask.getProgressDialog().cancel();
            }
            samplingViewTask.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Each click starts a fresh task, since an AsyncTask instance can run only once.
        samplingViewTask = new SamplingViewTask();
        samplingViewTask.execute();
    }

    private class SamplingViewTask extends AsyncTask <Void,Void,byte[]>{
        private CustomProgressDialog progressDialog;
        /**
         * Set by the dialog's cancel listener, separately from AsyncTask's own cancelled flag;
         * both are checked before the remote call and before showing the result.
         */
        private boolean isCanceled;
        public CustomProgressDialog getProgressDialog(){
            return progressDialog;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CustomProgressDialog.createDialog(SamplingFragment.this.getActivity());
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
        protected byte[] doInBackground(Void... params) {
            byte[] result = null;
            // This check happens only before the remote call; a dialog cancel during PrintReport
            // is handled in onPostExecute.
            if (isCancelled() || isCanceled) {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.cancel();
                }
                return null;
            }
            int position = spinner.getSelectedItemPosition();
            // The selected position must be a valid index into samplingList; otherwise result
            // stays null and the failure toast follows.
            if(samplingList != null && !samplingList.isEmpty() && position > -1
                    && position < samplingList.size()){
                Ex_McDeviceParameterSamplingRecordInfo item = samplingList.get(position);
                if(item != null){
                    Date end = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(end);
                    // The window ends now and starts value hours earlier, e.g. a picker value of
                    // 12 at 14:00 gives a start of 02:00 the same day.
                    int value = -numberPicker.getValue();
                    cal.add(Calendar.HOUR,value);
                    Date start = cal.getTime();
                    // The requested image is square with both sides equal to the screen height,
                    // e.g. 1080 by 1080 on a 1080-pixel-high screen.
                    int height = Util.getScreenHeight(getActivity());
                    int width = height;
                    try {
                        I_NdtMcAndroidRemoteApi api = app.getApi();
                        if (api != null) {
                            // Result stays null when the application has no API object or the call
                            // throws; both exception branches only log the message.
                            result = api.PrintReport(item.getRrdFileName(), width, height,
                                    start, end);
                        }
                    }catch (HessianRuntimeException e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // A result arriving after the user cancelled the dialog is dropped, leaving the image
            // and samplingByte as they were.
            if (isCancelled() || isCanceled) {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.cancel();
                }
                return;
            }
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Stored even when null, so after a failure tapping the image does nothing.
            SamplingFragment.this.samplingByte = result;
            if (result == null) {
                // 去掉上一张图，背景才露出来
                imageView.setImageDrawable(null);
                // With no image the sampling_bg background shows, and a centred toast reports the
                // failure.
                imageView.setBackgroundResource(R.drawable.sampling_bg);
                Toast toast = Toast.makeText(getActivity(), R.string.sampling_load_failed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The bytes are decoded as an encoded image, and the bitmap replaces whatever the
                // view showed.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                imageView.setImageBitmap(bitmap);
                Toast toast = Toast.makeText(getActivity(), R.string.sampling_load_success, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onResourcesUpdated() {
        initSamplingList();
    }

    /**
     * Rebuilds the spinner from the application's resources: each non-null record becomes a row of
     * device, page and parameter names looked up through the helper, bound by SimpleAdapter keys
     * to three text views. A null or empty record list clears the spinner's adapter; null
     * resources leave everything unchanged.
     */
    private void initSamplingList(){
        // The helper must already be set on the application, because the name lookups below call
        // it.
        helper = app.getHelper();
        Ex_McResourcesInfo resources =  app.getMc_resources();
        if(resources != null){
            // samplingList is replaced by the resources' list, so the task's index check uses this
            // same list.
            samplingList = resources.getSamplingRecordInfoList();
            if(samplingList!=null && !samplingList.isEmpty()){
                List<Map<String,Object>> listItems= new ArrayList<Map<String,Object>>();
                for(Ex_McDeviceParameterSamplingRecordInfo temp:samplingList){
                    if(temp != null){
                        Map<String,Object> listItem = new HashMap<String,Object>();
                        listItem.put("DeviceName",helper.getDeviceName(temp.getDeviceID()));
                        listItem.put("PageName",helper.getPageName(temp.getDeviceID(),temp.getPageID()));
                        listItem.put("ParameterName",helper.GetParameterName(temp.getDeviceID(),temp.getPageID(),temp.getParameterID()));
                        listItems.add(listItem);
                    }
                }
                if(spinner != null){
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(),listItems,R.layout.fragment_sampling_list,
                            new String[]{"DeviceName","PageName","ParameterName"},
                            new int[]{R.id.fragment_sampling_list_device,R.id.fragment_sampling_list_page,R.id.fragment_sampling_list_parameter});
                    spinner.setAdapter(adapter);
                }
            }else{
                spinner.setAdapter(null);
            }

        }
    }
}
