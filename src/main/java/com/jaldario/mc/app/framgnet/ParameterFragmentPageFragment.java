/*
 * Builds a grid of tiles, one per parameter page of a device, and lets the user open
 * ParameterActivity for a single parameter or for a whole page. onCreateView reads the device id
 * and name from the arguments and finds the grid. onActivityCreated makes sure the application
 * holds a ResourcesHelper, or starts GetResourcesService when no resources are loaded, and
 * otherwise waits for the first layout pass before calling initPageList. initPageList sizes tiles
 * from the measured grid width and gives each a popup of that page's parameter names, whose
 * handlers look the page up again in devicePageInfoList by the tile's child index.
 */
package com.jaldario.mc.app.framgnet;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.activity.ParameterActivity;
import com.jaldario.mc.app.common.NdtSystemApplication;
import com.jaldario.mc.app.common.util.Util;
import com.jaldario.mc.app.service.GetResourcesService;

import java.util.ArrayList;
import java.util.List;

import ndt.mc.resources.helper.ResourcesHelper;
import ndt.mc.shared.definition.thirdparty.Ex_DevicePageInfo;
import ndt.mc.shared.definition.thirdparty.Ex_DeviceParameterInfo;

/**
 * 视图实体
 */
public class ParameterFragmentPageFragment extends Fragment {

    /**
     * Device id from the fragment arguments, sent with every ParameterActivity launch along with
     * deviceName.
     */
    private long deviceId;
    private String deviceName;
    /**
     * Pages of the device, in grid order; initPageList replaces it with the metadata's list, and
     * the click handlers read it at click time rather than capturing it.
     */
    List<Ex_DevicePageInfo> devicePageInfoList;
   private  GridLayout pageLayout;
    private NdtSystemApplication app;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parameter_page, container, false);
        // The creator must supply arguments holding "deviceId" and "deviceName"; without a Bundle
        // the next line throws.
        Bundle bundle = getArguments();
        deviceId = bundle.getLong("deviceId");
        deviceName = bundle.getString("deviceName");
        devicePageInfoList = new ArrayList<Ex_DevicePageInfo>();
        pageLayout = (GridLayout)view.findViewById(R.id.fragment_parameter_page_layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (NdtSystemApplication)getActivity().getApplication();
        // Three cases: no helper and no resources starts the resource service and builds nothing
        // here; resources without a helper builds the helper first; an existing helper goes
        // straight to waiting for layout.
        if(app.getHelper() == null){
            if(app.getMc_resources() == null){
                // initPageList is not called on this path, so the grid stays empty here.
                Intent intent = new Intent();
                intent.setClass(getActivity(), GetResourcesService.class);
                intent.putExtra("action", "com.jaldario.mc.app.RESOURCES_RECEIVER");
                getActivity().startService(intent);
            }else{
                app.setHelper(new ResourcesHelper(app.getMc_resources()));
                ViewTreeObserver vto = pageLayout.getViewTreeObserver();
                // initPageList needs the grid's measured width, which is zero before layout, so
                // the build waits for the first global layout callback.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs = pageLayout.getViewTreeObserver();
                        // Removing the listener first makes initPageList run only once; later
                        // layout passes would otherwise add a second set of tiles.
                        obs.removeOnGlobalLayoutListener(this);
                        initPageList();
                    }
                });
            }
        }else{
            ViewTreeObserver vto = pageLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = pageLayout.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                    initPageList();
                }
            });
        }
    }


    /**
     * 显示视图
     */
    private void initPageList(){
        // The list is cleared, then replaced by the device type's metadata pages when both the
        // type info and its metadata exist; otherwise it stays empty and no tiles are added.
        if(devicePageInfoList != null){
            devicePageInfoList.clear();
        if(app.getHelper().getEx_DeviceTypeInfo(deviceId) != null){
            if(app.getHelper().getEx_DeviceTypeInfo(deviceId).getMetadata() != null){
                devicePageInfoList= app.getHelper().getEx_DeviceTypeInfo(deviceId).getMetadata().getParameters();
            }
        }

        // One row more than the full rows, e.g. 5 pages in 3 columns gives 5 / 3 + 1 = 2 rows, and
        // 6 pages gives 3 rows.
        int rows = devicePageInfoList.size() / pageLayout.getColumnCount() + 1;
        int width = pageLayout.getWidth();
        // Each tile gets an equal share of the measured width, e.g. 900 px over 3 columns gives
        // 300 px columns.
        final int columnWidth =  width/pageLayout.getColumnCount();
        pageLayout.setRowCount(rows);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        for(Ex_DevicePageInfo temp:devicePageInfoList){
            if(temp != null){
               final List<Ex_DeviceParameterInfo> parameterList = temp.getParameters();
                final View element = inflater.inflate(R.layout.fragment_parameter_page_item,null);
                // The view is added before its layout params are read, so the GridLayout has given
                // it GridLayout.LayoutParams to cast and adjust.
                pageLayout.addView(element);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) element.getLayoutParams();
                // Square tile with 20 px margins on every side, so with 300 px columns the tile is
                // 260 px and tile plus margins fill the column.
                params.width = columnWidth - 40;
                params.height = columnWidth -40;
                params.leftMargin = 20;
                params.topMargin = 20;
                params.rightMargin = 20;
                params.bottomMargin = 20;
                final TextView text = (TextView) element.findViewById(R.id.page_textView);
                text.setText(temp.getName());
                element.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View contentView = inflater.inflate(R.layout.ndt_custom_parameter_list_popupwindow,null);
                        final PopupWindow popup = new PopupWindow(contentView);
                        // The popup is a fifth of the screen width and a third of its height, e.g.
                        // 384 by 360 on a 1920 by 1080 screen.
                        popup.setWidth(Util.getScreenWidth(getActivity()) / 5);
                        popup.setHeight(Util.getScreenHeight(getActivity()) / 3);
                        popup.setFocusable(true);
                        popup.setOutsideTouchable(true);
                        // Touches that no child of the popup handles reach this listener, which
                        // closes the popup and consumes the event.
                        popup.getContentView().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                popup.setFocusable(false);
                                popup.dismiss();
                                return true;
                            }
                        });
                        final ListView parameterListView = (ListView)contentView.findViewById(R.id.parameter_list_listView);
                        // Without a parameter list the popup shows no names, and its list and
                        // read-all button get no handlers.
                        if(parameterList != null){
                            // Names come from non-null parameters in list order and are shown with
                            // the platform's single-line list item layout.
                            List<String> paramterNames = new ArrayList<String>();
                            for(Ex_DeviceParameterInfo info :parameterList){
                                if(info != null){
                                    paramterNames.add(info.getName());
                                }
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,paramterNames);
                            parameterListView.setAdapter(adapter);
                            parameterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if(ParameterFragmentPageFragment.this.devicePageInfoList != null){
                                        // The tile's child index in the grid stands for its
                                        // position in devicePageInfoList; tiles are added in list
                                        // order, one per non-null page.
                                        Ex_DevicePageInfo pageInfo = ParameterFragmentPageFragment.this.devicePageInfoList.get(pageLayout.indexOfChild(element));
                                        if(pageInfo != null){
                                            List<Ex_DeviceParameterInfo> parameterInfoList = pageInfo.getParameters();
                                            if(parameterInfoList != null){
                                                // The tapped row position indexes the page's
                                                // parameter list directly, and isReadAll is sent as
                                                // false alongside the chosen parameter.
                                                Ex_DeviceParameterInfo parameterInfo = parameterInfoList.get(position);
                                                Intent intent = new Intent();
                                                intent.putExtra("deviceId",ParameterFragmentPageFragment.this.deviceId);
                                                intent.putExtra("devicePageInfo",pageInfo);
                                                intent.putExtra("isReadAll",false);
                                                intent.putExtra("deviceParameterInfo",parameterInfo);
                                                intent.putExtra("deviceName",ParameterFragmentPageFragment.this.deviceName);
                                                intent.setClass(ParameterFragmentPageFragment.this.getActivity(), ParameterActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            });
                            parameterListView.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    // Any key event on the list closes the popup; returning false
                                    // leaves the key to normal handling.
                                    popup.setFocusable(false);
                                    popup.dismiss();
                                    return false;
                                }
                            });
                            Button allButton = (Button)contentView.findViewById(R.id.read_all_button);
                            allButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Read-all sends the same device and page extras as a row tap
                                    // but no parameter, with isReadAll true.
                                    Intent intent = new Intent();
                                    intent.putExtra("deviceId",ParameterFragmentPageFragment.this.deviceId);
                                    if(ParameterFragmentPageFragment.this.devicePageInfoList != null){
                                        intent.putExtra("devicePageInfo",ParameterFragmentPageFragment.this.devicePageInfoList.get(pageLayout.indexOfChild(element)));
                                    }
                                    intent.putExtra("isReadAll",true);
                                    intent.putExtra("deviceName",ParameterFragmentPageFragment.this.deviceName);
                                    intent.setClass(ParameterFragmentPageFragment.this.getActivity(), ParameterActivity.class);
                                    startActivity(intent);
                                }
                            });

                        }
                        // The popup was created in this same click, so it is not yet showing and
                        // the branch that shows it runs.
                        if (popup != null
                                && popup.isShowing()) {
                            popup.setFocusable(false);
                            popup.dismiss();
                        } else {
                            // 显示popupwindow
                            popup.setFocusable(true);
                            // The popup opens as a drop-down anchored to the tapped tile.
                            popup.showAsDropDown(view);
                            popup.showAtLocation(view, Gravity.LEFT, 0, 0);
                        }
                    }
                });
            }
        }
        }

    }
}
