/*
 * Shows the parameters of one device page, or one single parameter, as a list read through the
 * remote API, and lets the user change a value and switch monitoring on or off in a dialog.
 * onActivityCreated takes the device and page from the fragment arguments, loads the saved monitor
 * list from XML and starts a RefreshTask, whose onPostExecute fills listItems and
 * parameterReadResponseListRecords in the same row order. onItemClick uses the clicked row
 * position to pick a record, copies its buffer into the current* fields and opens a spinner, radio
 * or text dialog chosen by the value category. Each dialog's OK button may send SetParameter in an
 * AsyncTask, then updates the monitor list, rewrites the XML file and starts a new RefreshTask.
 */
package com.jaldario.mc.app.framgnet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.data.ParameterMonitorInfo;
import com.jaldario.mc.app.common.util.Util;
import com.jaldario.mc.app.custom.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ndt.mc.android.client.shared.definition.I_NdtMcAndroidRemoteApi;
import ndt.mc.resources.helper.ParameterMonitorReadHelper;
import ndt.mc.resources.helper.ParameterMonitorWriteHelper;
import ndt.mc.shared.definition.thirdparty.Ex_DevicePageInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterValueCatg;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceParameterValueBuffer;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_DeviceParameterValueInfo;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_ParameterReadResponse;
import ndt.mc.shared.definition.thirdparty.device.access.Ex_ParameterWriteResponse;

/**
 * The fragment must be created with arguments holding deviceId, devicePageInfo,
 * deviceParameterInfo, deviceName and isReadAll, because onActivityCreated reads the bundle
 * without a null check.
 */
@SuppressLint("DefaultLocale")
public class ParameterFragmentParameterFragment extends Fragment implements AdapterView.OnItemClickListener{
    
	private static final String TAG = "ParameterFragmentParameterFragment";
	/**
	 * Set in onActivityCreated; it supplies the remote API and the monitor file name, so no
	 * refresh, write or save can work before that method has run.
	 */
	private NdtSystemApplication app;
	
	private String deviceName; //当前设备名字
	private Ex_DevicePageInfo devicePageInfo; //当前页面
	/**
	 * The single parameter read when isReadAll is false; it is passed unchanged to every new
	 * RefreshTask.
	 */
	private Ex_DeviceParameterInfo deviceParameterInfo;
	/**
	 * Picks the read mode of every RefreshTask: true reads the whole devicePageInfo page, false
	 * reads only deviceParameterInfo.
	 */
	private boolean isReadAll;
	private ListView parameterListView;
	/**
	 * Row maps shared with the SimpleAdapter; created once in onCreateView, then cleared and
	 * refilled by each refresh that returns rows, with keys matching the adapter's from array.
	 */
	private List<Map<String, Object>> listItems;
	/**
	 * Replaced by a new SimpleAdapter on every refresh that returns rows.
	 */
	private SimpleAdapter adapter;
	/**
	 * Read from the XML file in onActivityCreated; an entry matches a parameter by device id plus
	 * OID, and each dialog OK adds or removes entries and writes the whole list back.
	 */
	private List<ParameterMonitorInfo> parameterMonitorInfoList; //监视参数列表
	/**
	 * Index i holds the response shown in row i, which onItemClick relies on; null until the first
	 * refresh finishes and after a read that returns nothing.
	 */
	private List<Ex_ParameterReadResponse> parameterReadResponseListRecords; //前一次获得的值
	
	/**
	 * These current* fields are overwritten on every row click and read by the dialog listeners
	 * and write tasks only when they run, so they describe the last clicked row at that moment.
	 */
	private Ex_ParameterReadResponse currentResponse; //当前选中参数的读取结果
	private Ex_DeviceParameterValueBuffer currentValueBuffer; //当前选中参数的缓冲
	/**
	 * Taken from the buffer's toString before any edit; the dialogs compare the new input with it
	 * ignoring case to skip unchanged values, and the write tasks put it back into the stored
	 * record afterwards.
	 */
	private String currentOrignalValue; //核心用于设置时或取消设置时的恢复
	private Ex_DeviceParameterInfo currentParameter; //当前参数的描述信息
	/**
	 * Receives the new text through setStrValue just before SetParameter sends it.
	 */
	private Ex_DeviceParameterValueInfo currentParameterValue; //用于设置参数值的对象
	private Ex_DeviceParameterValueCatg currentCatg; //当前参数的数据类型
	
	/**
	 * The dialog opened by the last click; the OK handlers and the write tasks close it through
	 * this field.
	 */
	private Dialog currentDialog;
	
	//数值正则表达式
	private final String integer = "^-?\\d+$"; //integer
	/**
	 * Needs digits on both sides of one dot, so "3.5" and "-0.25" match while "3", ".5" and "3."
	 * do not; the integer pattern above takes an optional minus and digits only, such as "-12".
	 */
	private final String decimal = "^-?\\d+\\.\\d+$"; //float
	
	/**
	 * Read from the arguments; every API call receives it and monitor entries are matched against
	 * it.
	 */
	private long deviceId;
	
	/**
	 * Inflates the layout and routes row clicks to onItemClick; the list has no adapter until the
	 * first RefreshTask finishes, so it shows empty meanwhile.
	 */
	@Override
	@SuppressLint("DefaultLocale") public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parameter_parameter, container,false);
		
		
		listItems =  new ArrayList<Map<String, Object>>();//实现数据关联 
		parameterListView = (ListView)view.findViewById(R.id.fragment_parameter_layout_down_up_listview_down);
	    parameterListView.setAdapter(null);
	    parameterListView.setOnItemClickListener(this);
		return view;
	}
	
	/**
	 * Opens an edit dialog for the record at the clicked row. Nothing happens unless the records
	 * list exists and covers the position and the response, its value buffer, the target parameter
	 * and the category are all non-null. The category code picks the dialog:
	 * NDT_SelctionFromChoices gets a spinner, NDT_BoolValueType two radio buttons, and every other
	 * code a text field that validates integer and float input.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		
		if(parameterReadResponseListRecords != null && 
				position < parameterReadResponseListRecords.size()) {
			
			currentResponse = parameterReadResponseListRecords.get(position);
			if(currentResponse != null) {
				
				currentValueBuffer = currentResponse.getValueBuffer();
				
				if(currentValueBuffer != null) {
					
					// Read before the dialog is built, so later input can be compared with this
					// text and the stored record reset to it.
					currentOrignalValue = currentValueBuffer.toString();
					currentParameter = currentValueBuffer.getTargetParameter();
					currentParameterValue = currentValueBuffer.getValue();
					currentCatg = currentValueBuffer.getCatg();
					
					if(currentParameter != null) {
						
						if(currentCatg != null) { //通过数据类型的不同，换弹出框
							
							if(currentCatg.getCagCode() == Ex_DeviceParameterValueCatg.NDT_SelctionFromChoices) { //选择组合框
								
								currentDialog = new Dialog(getActivity(), R.style.CustomParameterDialog);
								currentDialog.setContentView(R.layout.ndt_custom_select_dialog);
								final Spinner parameterSpinner = (Spinner)currentDialog.findViewById(R.id.parameter_spinner);
								TextView parameterTypeView= (TextView)currentDialog.findViewById(R.id.parameter_type_textView);
								final ToggleButton parameterMonitorButton = (ToggleButton)currentDialog.findViewById(R.id.paramter_toggleButton);
								
								// The option text holds choices separated by single backslashes,
								// each a label with an optional code in parentheses; select
								// collects the labels and indexList the codes at the same
								// positions.
								String option = currentParameter.getParameterOption();
								final List<String> select = new ArrayList<String>();
								final List<String> indexList = new ArrayList<String>();
								if(option != null) {
									// The regex "\\\\" matches one literal backslash, so
									// "On(1)\Off(0)" splits into "On(1)" and "Off(0)".
									String[] options = option.split("\\\\");
									if(options != null) {
										for(int i = 0; i < options.length; i ++) {
											
											// With "(" after the first character the label is the
											// text before it, "On" from "On(1)"; a piece with no
											// "(" is used whole as its label.
											int index = options[i].indexOf("(");
											if(index > 0) {
												String sel = options[i].substring(0, index);
												if(sel != null) select.add(sel);
											}else {
												select.add(options[i]);
											}
											
											// The code is the text between the parentheses, "1"
											// for "On(1)"; a piece with no ")" is used whole as
											// its code too, so for "Auto" both lists receive
											// "Auto".
											int selIndex = options[i].indexOf(")");
											if(selIndex > 0) {
												String selPosition = options[i].substring(index + 1, selIndex);
												if(selPosition != null) indexList.add(selPosition);
											}else {
												indexList.add(options[i]);
											}
										}
									}
								}
								
								ArrayAdapter<String> parameterAdapter = 
										new ArrayAdapter<String>(getActivity(), android .R.layout.simple_spinner_dropdown_item, select);
								parameterSpinner.setAdapter(parameterAdapter);
								
								// Selects the label equal to the read value. If several match, indexOf
								// gives the first; with no match the spinner keeps position 0.
								for(String temp : select) {
									if(temp != null && temp.equals(currentOrignalValue)) {
										parameterSpinner.setSelection(select.indexOf(temp));
									}
								}
								
								// A read-only parameter gets a disabled spinner; the OK handler
								// then skips the write step but still applies the monitor toggle.
								if(currentParameter.isParameterReadonly()) {
									parameterSpinner.setEnabled(false);
								}
								
								parameterTypeView.setText(currentCatg.getCatgDescription());
								
								// Pre-checks the toggle when the saved list already has an entry
								// with this device id and OID, so leaving the toggle untouched
								// keeps that entry on OK.
								if(parameterMonitorInfoList != null) { //判断是否加入了监视
					    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
					    				if(tempParameterMonitorInfo != null && tempParameterMonitorInfo.getDeviceId() == deviceId && 
					    						currentParameter != null && tempParameterMonitorInfo.getOID() != null && currentParameter.getOID() != null
					    						 && tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
					    					parameterMonitorButton.setChecked(true);
					    				}
					    			}
					    		}
								
								// Runs two independent steps: first a write when the chosen value
								// differs, then the monitor update, XML save, dismiss and refresh,
								// which run whatever the write step did.
								currentDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

									@SuppressLint("DefaultLocale") @Override
									public void onClick(View v) {
										if(parameterSpinner.isEnabled()) {
											// getSelectedItemPosition returns -1 when nothing is
											// selected, which the range check rejects before any
											// list access.
											int updateValueIndex = parameterSpinner.getSelectedItemPosition();
											if(updateValueIndex > -1 && updateValueIndex < select.size()) {
												
												String updateValue = select.get(updateValueIndex);
												// The chosen label is compared with the read value
												// ignoring case; only a different choice is sent.
												if(updateValue != null && !updateValue.isEmpty()  && 
														!updateValue.toLowerCase().equals(currentOrignalValue.toLowerCase())) {
													
													if(updateValueIndex > -1 && updateValueIndex < indexList.size()) {
														// The device gets the code at the same position, not
														// the label: with the options above, choosing "Off"
														// sends "0".
														currentParameterValue.setStrValue(indexList.get(updateValueIndex));
														// Sends the value off the main thread behind a
														// progress dialog; position is final so the callback
														// can reach the same record after the write.
														new AsyncTask<Void,Void,Ex_ParameterWriteResponse>() {

															private CustomProgressDialog progressDialog;
															
															@Override
															protected void onPreExecute() { //加载等待框
												    			super.onPreExecute();
												    			
												    			progressDialog = CustomProgressDialog.createDialog(getActivity());
												    			progressDialog.setMessage("正在加载中...");
												    			progressDialog.show();
															}
															
															@Override
															protected Ex_ParameterWriteResponse doInBackground(Void... params) {
																Ex_ParameterWriteResponse response = null; 
																try {
																	// Any exception leaves response null, which
																	// onPostExecute reports as a failed write with the
																	// null-response toast.
																	response = app.getApi().SetParameter(deviceId, currentParameter, currentParameterValue);
																} catch (Exception e) {
																	e.printStackTrace();
																}
																return response;
															}
															
															@Override
															protected void onPostExecute(Ex_ParameterWriteResponse result) {
																super.onPostExecute(result);
																// Closes both the progress dialog and the parameter
																// dialog before reporting; the OK handler may
																// already have closed the parameter dialog, since it
																// does so right after starting this task.
																progressDialog.dismiss();
																
																currentDialog.dismiss();
																
																if(result != null) { 
																	
																	if(result.isSuccess()) { //设置成功，刷新
																		
																		Toast toast = Toast.makeText(getActivity(), "设置成功！", Toast.LENGTH_SHORT);
																		toast.setGravity(Gravity.CENTER, 0, 0);
																		toast.show();
																		// A new RefreshTask re-reads the values so the list
																		// shows what the device now holds; refreshTask is
																		// overwritten, so onPause can only reach the latest
																		// task.
																		refreshTask = new RefreshTask(deviceId,
																				devicePageInfo, deviceParameterInfo, isReadAll);
																		refreshTask.execute();
																	}else {
																		
																		Toast toast = Toast.makeText(getActivity(),result.getErrorInfo(), Toast.LENGTH_SHORT);
																		toast.setGravity(Gravity.CENTER, 0, 0);
																		toast.show();
																		System.out.println("返回来的错误信息是" + result.getErrorInfo());
																	}
																	
																	// After a reply, whether it reports success or not,
																	// the stored record's value is set back to
																	// currentOrignalValue using the parameter's
																	// category, so the cached record keeps the text that
																	// was read rather than the text that was sent.
																	parameterReadResponseListRecords.get(position).getValueBuffer().getValue().SetValue(currentOrignalValue, currentParameter.getValueCatg()); //重新设值
																}else {
																	
																	// A null reply, including one caused by an exception
																	// in doInBackground, gets its own toast and the same
																	// reset of the stored value.
																	Toast toast = Toast.makeText(getActivity(), "设置失败！返回信息为空(null)！", Toast.LENGTH_SHORT);
																	toast.setGravity(Gravity.CENTER, 0, 0);
																	toast.show();
																	parameterReadResponseListRecords.get(position).getValueBuffer().getValue().SetValue(currentOrignalValue, currentParameter.getValueCatg()); //重新设值
																}
															}
															
											    		}.execute();
													}
												}
											}
										}

										// Adds an entry only when none with this device id and OID
										// exists, so pressing OK again with the toggle on adds no
										// duplicate.
										if(parameterMonitorButton.isChecked()) { //监视按钮是否按下过
											boolean isLive = false;
											if(parameterMonitorInfoList != null) {
								    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
								    				if(tempParameterMonitorInfo.getDeviceId() == deviceId && 
								    						tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
								    					isLive = true;
								    					break;
								    				}
								    			}
								    		}
											
								    		if(!isLive) { //没有加入监视
								    			System.out.println("发现不处于监看状态，加入监看");
								    			// The new entry records the device id and name, page
								    			// name, OID, parameter name and category code, each
								    			// optional part only when its source is non-null.
								    			ParameterMonitorInfo parameterMonitorInfo = new ParameterMonitorInfo();
								    			parameterMonitorInfo.setDeviceId(deviceId);
								    			parameterMonitorInfo.setDeviceName(deviceName);
								    			if(devicePageInfo != null) parameterMonitorInfo.setPageName(devicePageInfo.getName());
								    			if(currentParameter != null) {
								    				parameterMonitorInfo.setOID(currentParameter.getOID());
								    				parameterMonitorInfo.setParameterName(currentParameter.getName());
								    			}
								    			if(currentCatg != null) parameterMonitorInfo.setCatg(currentCatg.getCagCode());
								    			// Creates the list when the XML file gave none, so
								    			// the first monitored parameter can still be saved.
								    			if(parameterMonitorInfoList == null) parameterMonitorInfoList = new ArrayList<ParameterMonitorInfo>();
								    			
								    			parameterMonitorInfoList.add(parameterMonitorInfo);
								    		}
										}else {
											// An unchecked toggle removes the first matching
											// entry; the loop breaks right after remove, so the
											// iterator is never advanced over the changed list.
											if(parameterMonitorInfoList != null) {
								    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
								    				if(tempParameterMonitorInfo.getDeviceId() == deviceId && 
								    						tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
								    					parameterMonitorInfoList.remove(tempParameterMonitorInfo);
								    					break;
								    				}
								    			}
								    		}
										}
										
									    /*以下是整个参数的加载，写入xml文件的过程*/
							    		String str = ParameterMonitorWriteHelper.writeToString(parameterMonitorInfoList);
							    		// The whole list is serialised and written to the file
							    		// named by the application after each OK, so removals
							    		// reach the file as well as additions; the printed result
							    		// is only logged.
							    		System.out.println("执行写入" + ParameterMonitorWriteHelper.writeToXml(getActivity(), str, app.getParameterMonitorFileName()));
							    		// Closes the dialog and re-reads the values at once; when
							    		// a write task was also started and succeeds, it starts
							    		// one more refresh afterwards.
							    		currentDialog.dismiss();
							    		
							    		refreshTask = new RefreshTask(deviceId,
												devicePageInfo, deviceParameterInfo, isReadAll);
							    		refreshTask.execute();
									}
								});
								
								// Cancel closes the dialog without writing a value and without
								// touching the monitor list or file.
								currentDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										currentDialog.dismiss();
									}
								});
								
							}else if(currentCatg.getCagCode() == Ex_DeviceParameterValueCatg.NDT_BoolValueType) { //布尔变量
								// Boolean parameters use a radio dialog; after it the same write,
								// monitor, save and refresh steps follow as for the choice dialog.
								currentDialog = new Dialog(getActivity(), R.style.CustomParameterDialog);
				        		currentDialog.setContentView(R.layout.ndt_custom_radio_dialog);
				        		final RadioButton trueButton = (RadioButton)currentDialog.findViewById(R.id.radio_true);
				        		final RadioButton falseButton = (RadioButton)currentDialog.findViewById(R.id.radio_false);
				        		final RadioGroup radioGroup = (RadioGroup)currentDialog.findViewById(R.id.parameter_radioGroup);
				        		TextView parameterTypeView= (TextView)currentDialog.findViewById(R.id.parameter_type_textView);
				    			final ToggleButton parameterMonitorButton = (ToggleButton)currentDialog.findViewById(R.id.paramter_toggleButton);
				        		
				    			// Only the exact lowercase texts "true" and "false" preselect a
				    			// button; any other read value leaves both buttons unchecked.
				    			if("true".equals(currentOrignalValue)) {
				    				trueButton.setChecked(true);
				    				falseButton.setChecked(false);
				    			}else if("false".equals(currentOrignalValue)){
				    				trueButton.setChecked(false);
				    				falseButton.setChecked(true);
				    			}
				    			
				    			if(currentParameter.isParameterReadonly()) {
				    				// Only the group is disabled; the OK handler tests the group's
				    				// enabled state to skip the write for read-only parameters.
				    				radioGroup.setEnabled(false);
				    			}
				    			
				    			parameterTypeView.setText(currentCatg.getCatgDescription());
				    			
				    			if(parameterMonitorInfoList != null) {
					    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
					    				if(tempParameterMonitorInfo != null && tempParameterMonitorInfo.getDeviceId() == deviceId && 
					    						currentParameter != null && tempParameterMonitorInfo.getOID() != null
					    						 && currentParameter.getOID() != null && tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
					    					parameterMonitorButton.setChecked(true);
					    				}
					    			}
					    		}
				        		
				    			currentDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

									@SuppressLint("DefaultLocale") @Override
									public void onClick(View v) {
										
										// With neither button checked, updateValue stays null and
										// no write is sent.
										if(radioGroup.isEnabled()) {
											String updateValue = null;
											if(trueButton.isChecked()) {
												updateValue = "true";
											}else if(falseButton.isChecked()){
												updateValue = "false";
											}
											
											// The comparison ignores case, so a read value "TRUE"
											// and a chosen "true" count as unchanged and nothing
											// is sent.
											if(updateValue != null && !updateValue.isEmpty()  &&
													!updateValue.toLowerCase().equals(currentOrignalValue.toLowerCase())) {
												
												// The text sent is always one of the two lowercase
												// literals chosen above.
												currentParameterValue.setStrValue(updateValue);
												new AsyncTask<Void,Void,Ex_ParameterWriteResponse>() {

													private CustomProgressDialog progressDialog;
													
													@Override
													protected void onPreExecute() { //加载等待框
										    			super.onPreExecute();
										    			
										    			progressDialog = CustomProgressDialog.createDialog(getActivity());
										    			progressDialog.setMessage("正在加载中...");
										    			progressDialog.show();
													}
													
													@Override
													protected Ex_ParameterWriteResponse doInBackground(Void... params) {
														Ex_ParameterWriteResponse response = null; 
														try {
															response = app.getApi().SetParameter(deviceId, currentParameter, currentParameterValue);
														} catch (Exception e) {
															e.printStackTrace();
														}
														return response;
													}
													
													@Override
													protected void onPostExecute(Ex_ParameterWriteResponse result) {
														super.onPostExecute(result);
														progressDialog.dismiss();
														
														currentDialog.dismiss();
														
														if(result != null) {
															
															if(result.isSuccess()) { //设置成功，刷新
																
																Toast toast = Toast.makeText(getActivity(), "设置成功！", Toast.LENGTH_SHORT);
																toast.setGravity(Gravity.CENTER, 0, 0);
																toast.show();
																refreshTask = new RefreshTask(deviceId,
																		devicePageInfo, deviceParameterInfo, isReadAll);
																refreshTask.execute();
															}else {
																
																Toast toast = Toast.makeText(getActivity(),result.getErrorInfo(), Toast.LENGTH_SHORT);
																toast.setGravity(Gravity.CENTER, 0, 0);
																toast.show();
															}
															
															// As in the choice dialog, the stored record's value
															// is reset to the read text after any non-null
															// reply.
															parameterReadResponseListRecords.get(position).getValueBuffer().getValue().SetValue(currentOrignalValue, currentParameter.getValueCatg()); //重新设值
														}else {
															
															Toast toast = Toast.makeText(getActivity(), "设置失败！返回信息为空(null)！", Toast.LENGTH_SHORT);
															toast.setGravity(Gravity.CENTER, 0, 0);
															toast.show();
															parameterReadResponseListRecords.get(position).getValueBuffer().getValue().SetValue(currentOrignalValue, currentParameter.getValueCatg()); //重新设值
														}
													}
													
									    		}.execute();
											}
										}

										// Same monitor rule as the choice dialog: add when toggled
										// on and missing, remove the first match when toggled off.
										if(parameterMonitorButton.isChecked()) { //监视按钮是否按下过
											boolean isLive = false;
											if(parameterMonitorInfoList != null) {
								    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
								    				if(tempParameterMonitorInfo.getDeviceId() == deviceId && 
								    						tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
								    					isLive = true;
								    					break;
								    				}
								    			}
								    		}
											
								    		if(!isLive) { //没有加入监视
								    			ParameterMonitorInfo parameterMonitorInfo = new ParameterMonitorInfo();
								    			parameterMonitorInfo.setDeviceId(deviceId);
								    			parameterMonitorInfo.setDeviceName(deviceName);
								    			if(devicePageInfo != null) parameterMonitorInfo.setPageName(devicePageInfo.getName());
								    			if(currentParameter != null) {
								    				parameterMonitorInfo.setOID(currentParameter.getOID());
								    				parameterMonitorInfo.setParameterName(currentParameter.getName());
								    			}
								    			if(currentCatg != null) parameterMonitorInfo.setCatg(currentCatg.getCagCode());
								    			if(parameterMonitorInfoList == null) parameterMonitorInfoList = new ArrayList<ParameterMonitorInfo>();
								    			
								    			parameterMonitorInfoList.add(parameterMonitorInfo);
								    		}
										}else {
											if(parameterMonitorInfoList != null) {
								    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
								    				if(tempParameterMonitorInfo.getDeviceId() == deviceId && 
								    						tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
								    					parameterMonitorInfoList.remove(tempParameterMonitorInfo);
								    					break;
								    				}
								    			}
								    		}
										}
										
										
										/*以下是整个参数的加载，写入xml文件的过程*/
							    		String str = ParameterMonitorWriteHelper.writeToString(parameterMonitorInfoList);
							    		// The list is saved and the values refreshed on every OK,
							    		// also when no value changed or no write was sent.
							    		System.out.println("执行写入" + ParameterMonitorWriteHelper.writeToXml(getActivity(), str, app.getParameterMonitorFileName()));
							    		currentDialog.dismiss();
							    		
							    		refreshTask = new RefreshTask(deviceId,
												devicePageInfo, deviceParameterInfo, isReadAll);
							    		refreshTask.execute();
									}
								});
				    			
				    			currentDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										currentDialog.dismiss();
									}
								});
							}else {
								
				    			// Every other category gets a text field prefilled with the read
				    			// text; the input is trimmed and checked by category before any
				    			// write.
				    			currentDialog = new Dialog(getActivity(), R.style.CustomParameterDialog);
				    			currentDialog.setContentView(R.layout.ndt_custom_edit_dialog);
				    			final EditText parameterEdit = (EditText)currentDialog.findViewById(R.id.paramter_editText);
				    			TextView parameterTypeView= (TextView)currentDialog.findViewById(R.id.parameter_type_textView);
				    			final ToggleButton parameterMonitorButton = (ToggleButton)currentDialog.findViewById(R.id.paramter_toggleButton);
				    			parameterEdit.setText(currentOrignalValue);
				    			// A read-only parameter gets a disabled field; OK then skips
				    			// validation and write and applies only the monitor step.
				    			if(currentParameter.isParameterReadonly()) {
				    				
				    				parameterEdit.setEnabled(false);
				    			}
				    			parameterTypeView.setText(currentCatg.getCatgDescription());
				    			
				    			if(parameterMonitorInfoList != null) {
					    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
					    				if(tempParameterMonitorInfo != null && tempParameterMonitorInfo.getDeviceId() == deviceId && 
					    						currentParameter != null && tempParameterMonitorInfo.getOID() != null && currentParameter.getOID() != null
					    						 && tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
					    					parameterMonitorButton.setChecked(true);
					    				}
					    			}
					    		}
				    			
				    			currentDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

									@SuppressLint("DefaultLocale") @Override
									public void onClick(View v) {
										
										if(parameterEdit.isEnabled()) {
											Editable tempValue = parameterEdit.getText();
											
											String updateValue = null;
											if(tempValue != null) {
												// Because of the trim, input of only spaces counts
												// as empty and gets the empty-value toast.
												updateValue = tempValue.toString().trim();
											}
											
											if(updateValue != null && !updateValue.isEmpty()) {
												

												boolean rs = false;
												// For integers the text must match the integer
												// pattern and, when both bounds are given, lie
												// between floor and top inclusive: with floor "0"
												// and top "100", "50" passes, "150" and "-1" fail,
												// and "7.0" fails the pattern.
												if(currentCatg.getCagCode() == Ex_DeviceParameterValueCatg.NDT_IntegerValueType) { //精确整型
													
													Pattern pat = Pattern.compile(integer);
												    Matcher mat = pat.matcher(updateValue);
												    rs = mat.find();
												    if(rs) {
												    	
												    	String top = currentParameter.getNumberValueRangeTop();
												    	String floor = currentParameter.getNumberValueRangeFloor();
												    	// The range check needs both bounds; with either one
												    	// null only the pattern decides.
												    	if(top != null && floor != null) {
												    		
												    		int max = Integer.parseInt(top);
												    		int min = Integer.parseInt(floor);
												    		try {
												    			int current = Integer.parseInt(updateValue);
												    			if(current < min || current > max) rs = false;
												    		} catch (NumberFormatException e) {
												    			rs = false; // past the int range, so past the bounds too
												    		}
												    	}
												    	
												    }
												}else if(currentCatg.getCagCode() == Ex_DeviceParameterValueCatg.NDT_FloatValueType) { //浮点数
													
													// For floats the text must contain a dot with digits
													// on both sides, so "2" fails and must be entered as
													// "2.0"; with floor "0.5" and top "10.0", "12.5"
													// fails the range check.
													Pattern pat = Pattern.compile(decimal); 
												    Matcher mat = pat.matcher(updateValue); 
												    rs = mat.find();
												    if(rs) {
												    	
												    	String top = currentParameter.getNumberValueRangeTop();
												    	String floor = currentParameter.getNumberValueRangeFloor();
												    	if(top != null && floor != null) {
												    		
												    		float max = Float.parseFloat(top);
												    		float min = Float.parseFloat(floor);
												    		float current = Float.parseFloat(updateValue);
												    		if(current < min || current > max) rs = false;
												    	}
												    }
												}else rs = true; //字符型
												
												// rs is true here for valid numbers and for every
												// category other than integer and float, which
												// accept any non-empty text; an unchanged value
												// passes validation but sends nothing.
												if(rs) {
													if(!updateValue.toLowerCase().equals(currentOrignalValue.toLowerCase())) { //判断是否有更改
														
														currentParameterValue.setStrValue(updateValue);
														new AsyncTask<Void,Void,Ex_ParameterWriteResponse>() {

															private CustomProgressDialog progressDialog;
															
															@Override
															protected void onPreExecute() { //加载等待框
												    			super.onPreExecute();
												    			
												    			progressDialog = CustomProgressDialog.createDialog(getActivity());
												    			progressDialog.setMessage("正在加载中...");
												    			progressDialog.show();
															}
															
															@Override
															protected Ex_ParameterWriteResponse doInBackground(Void... params) {
																Ex_ParameterWriteResponse response = null; 
																try {
																	response = app.getApi().SetParameter(deviceId, currentParameter, currentParameterValue);
																} catch (Exception e) {
																	e.printStackTrace();
																}
																return response;
															}
															
															@Override
															protected void onPostExecute(Ex_ParameterWriteResponse result) {
																super.onPostExecute(result);
																progressDialog.dismiss();
																
																currentDialog.dismiss();
																
																if(result != null) {
																	
																	if(result.isSuccess()) { //设置成功，刷新
																		
																		Toast toast = Toast.makeText(getActivity(), "设置成功！", Toast.LENGTH_SHORT);
																		toast.setGravity(Gravity.CENTER, 0, 0);
																		toast.show();
																		refreshTask = new RefreshTask(deviceId,
																				devicePageInfo, deviceParameterInfo, isReadAll);
																		refreshTask.execute();
																	}else {
																		
																		Toast toast = Toast.makeText(getActivity(),result.getErrorInfo(), Toast.LENGTH_SHORT);
																		toast.setGravity(Gravity.CENTER, 0, 0);
																		toast.show();
																	}
																	
																	parameterReadResponseListRecords.get(position).getValueBuffer().getValue().SetValue(currentOrignalValue, currentParameter.getValueCatg()); //重新设值
																}else {
																	
																	Toast toast = Toast.makeText(getActivity(), "设置失败！返回信息为空(null)！", Toast.LENGTH_SHORT);
																	toast.setGravity(Gravity.CENTER, 0, 0);
																	toast.show();
																	parameterReadResponseListRecords.get(position).getValueBuffer().getValue().SetValue(currentOrignalValue, currentParameter.getValueCatg()); //重新设值
																}
															}
															
											    		}.execute();
													}
												}else {
													
													// After this toast the monitor step below still runs
													// and closes the dialog, as on any OK.
													Toast toast = Toast.makeText(getActivity(), "输入数值有问题，请检查！", Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();
												}
											}else {
												
												Toast toast = Toast.makeText(getActivity(), "不能输入空值！", Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();
											}	
										}


										// Same monitor rule as in the other two dialogs, applied
										// even when the input was rejected above.
										if(parameterMonitorButton.isChecked()) { //监视按钮是否按下过
											boolean isLive = false;
											if(parameterMonitorInfoList != null) {
								    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
								    				if(tempParameterMonitorInfo.getDeviceId() == deviceId && 
								    						tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
								    					isLive = true;
								    					break;
								    				}
								    			}
								    		}
											
								    		if(!isLive) { //没有加入监视
								    			ParameterMonitorInfo parameterMonitorInfo = new ParameterMonitorInfo();
								    			parameterMonitorInfo.setDeviceId(deviceId);
								    			parameterMonitorInfo.setDeviceName(deviceName);
								    			if(devicePageInfo != null) parameterMonitorInfo.setPageName(devicePageInfo.getName());
								    			if(currentParameter != null) {
								    				parameterMonitorInfo.setOID(currentParameter.getOID());
								    				parameterMonitorInfo.setParameterName(currentParameter.getName());
								    			}
								    			if(currentCatg != null) parameterMonitorInfo.setCatg(currentCatg.getCagCode());
								    			if(parameterMonitorInfoList == null) parameterMonitorInfoList = new ArrayList<ParameterMonitorInfo>();
								    			
								    			parameterMonitorInfoList.add(parameterMonitorInfo);
								    		}
										}else {
											if(parameterMonitorInfoList != null) {
								    			for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
								    				if(tempParameterMonitorInfo.getDeviceId() == deviceId && 
								    						tempParameterMonitorInfo.getOID().equals(currentParameter.getOID())) {
								    					parameterMonitorInfoList.remove(tempParameterMonitorInfo);
								    					break;
								    				}
								    			}
								    		}
										}
										
										
										/*以下是整个参数的加载， 写入xml文件的过程*/
							    		String str = ParameterMonitorWriteHelper.writeToString(parameterMonitorInfoList);
							    		System.out.println("执行写入" + ParameterMonitorWriteHelper.writeToXml(getActivity(), str, app.getParameterMonitorFileName()));
							    		currentDialog.dismiss();
							    		
							    		refreshTask = new RefreshTask(deviceId,
												devicePageInfo, deviceParameterInfo, isReadAll);
							    		refreshTask.execute();
									}
								});
				    			
				    			currentDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										currentDialog.dismiss();
									}
								});
							}
							
							currentDialog.show();
							// Sized after show to half of the width and height returned by Util,
							// for example 540 by 960 when those return 1080 and 1920.
							currentDialog.getWindow().setLayout(Util.getScreenWidth(getActivity())/2, Util.getScreenHeight(getActivity())/2);
						}
					}
					
				}
			}
		}
	}
	
    /**
     * Reads the arguments, loads the saved monitor list and starts the first refresh; app is set
     * here before any click handler or task calls getApi.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	app = (NdtSystemApplication)getActivity().getApplication();
	Bundle bundle = getArguments();
	deviceId = bundle.getLong("deviceId");
	devicePageInfo = (Ex_DevicePageInfo) bundle.getSerializable("devicePageInfo");
	deviceParameterInfo = (Ex_DeviceParameterInfo)bundle.getSerializable("deviceParameterInfo");
	deviceName = bundle.getString("deviceName");
	isReadAll = bundle.getBoolean("isReadAll");
	
	// The list is read from the file only here; afterwards only this fragment's dialogs change it,
	// rewriting the file on each OK.
	parameterMonitorInfoList = ParameterMonitorReadHelper.parseXMLFile(getActivity(), app.getParameterMonitorFileName());
	
	refreshTask = new RefreshTask(deviceId, devicePageInfo, 
			deviceParameterInfo, isReadAll);
	refreshTask.execute();
    }
    
    /*加载，刷新任务*/
    private class RefreshTask extends AsyncTask<Void, Void, List<Ex_ParameterReadResponse>>{

    	/**
    	 * Shown from onPreExecute; cancelling it from the dialog raises isCanceled, and onPause
    	 * reaches it through getProgressDialog.
    	 */
    	private CustomProgressDialog progressDialog; //等待框
    	/**
    	 * Shadows the fragment's deviceId; the row builder names the outer field explicitly when
    	 * matching monitor entries.
    	 */
    	private long deviceId; //设备ID
    	private Ex_DevicePageInfo devicePageInfo; //某个页面
    	private Ex_DeviceParameterInfo deviceParameterInfo; //某设备参数
    	private boolean isReadAll;
    	
    	/**
    	 * Raised when the user cancels the progress dialog, separate from AsyncTask's own
    	 * cancelled state; either one discards the read result.
    	 */
    	private boolean isCanceled;
    	
    	
    	/**
    	 * Lets onPause close the progress dialog of a running task before cancelling it.
    	 */
    	public CustomProgressDialog getProgressDialog() {
    		return progressDialog;
    	}

		public RefreshTask(long deviceId, Ex_DevicePageInfo devicePageInfo, 
    		Ex_DeviceParameterInfo deviceParameterInfo,
    		boolean isReadAll) {
			super();
			this.deviceId = deviceId;
			this.devicePageInfo = devicePageInfo;
			this.deviceParameterInfo = deviceParameterInfo;
			this.isReadAll = isReadAll;
		}
    	
		/**
		 * Shows the progress dialog before the read; the cancel listener only raises isCanceled,
		 * so an API call already in progress still finishes but its result is then dropped in
		 * onPostExecute.
		 */
		@Override
		protected void onPreExecute() { //加载等待框
			super.onPreExecute();
			progressDialog = CustomProgressDialog.createDialog(getActivity());
    		progressDialog.setMessage("正在加载中...");
    		progressDialog.show();
    		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					isCanceled = true;
				}
			});
		}
		/**
		 * Returns the page's responses when isReadAll is true and a one-element list for the
		 * single parameter; it returns null when cancelled before starting, when the API is null,
		 * when the needed page or parameter is null, or on any exception.
		 */
		@Override
		protected List<Ex_ParameterReadResponse> doInBackground(Void... params) {
			List<Ex_ParameterReadResponse> parameterReadResponseList = null;
			if(!isCancelled() && !isCanceled) {
				
				try {
					I_NdtMcAndroidRemoteApi api = app.getApi();
					if(api != null) {
						if(isReadAll) { //读取
							
							if(devicePageInfo != null) {
								
								parameterReadResponseList = api.RefreshParameters(deviceId, devicePageInfo);
							}
							
						}else { //读取单个参数
							
							if(deviceParameterInfo != null) {
								parameterReadResponseList = new ArrayList<Ex_ParameterReadResponse>();
								// The single response is added even when null; onPostExecute skips
								// null responses when it builds rows.
								Ex_ParameterReadResponse parameterReadResponse = api.RefreshParameter(deviceId, deviceParameterInfo);
								parameterReadResponseList.add(parameterReadResponse);
								return parameterReadResponseList;
							}
						}
					}
				} catch (Exception e) {
					// String.valueOf turns a null message into the text "null", so Log.e always
					// receives a string.
					Log.e(TAG, String.valueOf(e.getMessage()));
					parameterReadResponseList = null;
				}
			}else {
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
			}
			return parameterReadResponseList;
		}

		/**
		 * Runs on the main thread; when either cancel flag is set it only closes the progress
		 * dialog and leaves the list and records as they were.
		 */
		@Override
		protected void onPostExecute(List<Ex_ParameterReadResponse> result) {
			if (!isCancelled() && !isCanceled) {
				
				super.onPostExecute(result);
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				// Stored even when null, and onItemClick then ignores clicks. onItemClick uses the
				// row position as an index into this list, so below it keeps only the responses
				// that get a row.
				parameterReadResponseListRecords = result; //新获取的数据
				// A null or empty result removes the list's adapter so the view shows empty, while
				// listItems keeps its old rows.
				if(result != null && !result.isEmpty()) {
					
					if(listItems != null) {
						
						listItems.clear();
						// A fresh records list is built in step with listItems: a response gets a
						// row only when it, its buffer and its target parameter are non-null, and
						// then both lists grow together, so row i and record i always match.
						parameterReadResponseListRecords = new ArrayList<Ex_ParameterReadResponse>();
						for(Ex_ParameterReadResponse response : result) {
							
				    		if(response != null) {
				    			
				    			Ex_DeviceParameterValueBuffer buffer = response.getValueBuffer();
				    			if(buffer != null) {
				    				
				    				Ex_DeviceParameterInfo info = buffer.getTargetParameter();
				    				if(info != null) {
				    					
				    					Map<String, Object> listItem = new HashMap<String, Object>();
				        				listItem.put("ParameterName", info.getName()); //参数名字
				        				listItem.put("ParameterIndex", info.getIndex()); //参数编号
				        				// isReadSuccess holds a Boolean, and Value holds either
				        				// the buffer itself or a fixed no-value text;
				        				// SimpleAdapter shows each in the view bound to its key.
				        				listItem.put("isReadSuccess", response.isSuccess()); //是否读取成功
				        				if(response.isSuccess()) {
				        					listItem.put("Value", response.getValueBuffer()); //参数值
				        				}else {
				        					listItem.put("Value", "无参数值"); //参数值
				        				}
				        				// isMonitor starts as "否" and becomes "是" at the first
				        				// saved entry with this device id and OID.
				        				listItem.put("isMonitor", "否"); //是否在监视
				        				if(parameterMonitorInfoList != null) {
						    				
						    				for(ParameterMonitorInfo tempParameterMonitorInfo : parameterMonitorInfoList) {
						    					
						    					if(tempParameterMonitorInfo != null && tempParameterMonitorInfo.getDeviceId() == ParameterFragmentParameterFragment.this.deviceId && 
						    							tempParameterMonitorInfo.getOID() != null && info.getOID() != null && tempParameterMonitorInfo.getOID().equals(info.getOID())) {
						    						
						    						listItem.put("isMonitor", "是");
						    						break;
						    					}
						    				}
				        				}
				        				
				        				// The drawable id for the arrow column of each row.
				        				listItem.put("Arrow", R.drawable.arrow);
				        				listItems.add(listItem);
				        				parameterReadResponseListRecords.add(response);
				    				}
				    			}
				    		}
				    	}
						
						if(parameterListView != null){ //显示列表
				    		
				    		// A new adapter over listItems on each refresh; the six from keys and
				    		// six to ids pair up by position.
				    		adapter = new SimpleAdapter(getActivity(), 
				        			listItems, R.layout.fragment_parameter_parameter_list, 
				        			new String[]{"ParameterName", "ParameterIndex", "isReadSuccess", "Value", "isMonitor", "Arrow"}, 
				        			new int[]{R.id.fragment_parameter_list_devicename, R.id.fragment_parameter_list_index, R.id.fragment_parameter_list_isReadSuccess, R.id.fragment_parameter_list_value,
				        			R.id.fragment_parameter_list_isMonitor,R.id.fragment_parameter_list_arrow});
				    		parameterListView.setAdapter(adapter);
				    	}
					}
				}else {
					
					parameterListView.setAdapter(null); //设置显示空表
				}
			}else {
				if(progressDialog != null && progressDialog.isShowing()) {
				    progressDialog.cancel();
				}
			}
		}
    }
    
    /**
     * Holds only the most recently started refresh, since every start overwrites it.
     */
    private RefreshTask refreshTask; 
    
    /**
     * Stops a running refresh when the fragment pauses: closes its progress dialog and cancels the
     * task with interruption, after which AsyncTask calls onCancelled instead of onPostExecute, so
     * the list keeps its current rows.
     */
    @Override
    public void onPause() {
	super.onPause();
	if(refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) { 
	    if(refreshTask.getProgressDialog() != null && refreshTask.getProgressDialog().isShowing()){
	    	refreshTask.getProgressDialog().cancel();
		}
	    refreshTask.cancel(true); //停止获取数据
	}
    }
}
