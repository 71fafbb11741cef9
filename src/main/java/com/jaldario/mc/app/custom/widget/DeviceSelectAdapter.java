/*
 * Binds DeviceSelect items to rows of the fragment_alarm_history_device_list layout, showing each
 * device name beside a checkbox that mirrors the item's type (1 checked, 0 unchecked). getView
 * reuses recycled row views through a ViewHolder tag, attaches a fresh checkbox listener for the
 * current index, then fills the name and checked state. A toggle writes the new type back into the
 * shared list and reports it through ItemCheckedCallback: onItemChecked when the type becomes 1
 * and onItemUnChecked when it becomes 0.
 */
package com.jaldario.mc.app.custom.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaldario.mc.app.R;
import com.jaldario.mc.app.common.data.DeviceSelect;

import java.util.List;

public class DeviceSelectAdapter extends BaseAdapter {

	/*设备类*/
	private List<DeviceSelect> deviceList;
	/*上下文*/
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Receives one call per actual type change of an item, and no call when a box is set to the
	 * state its item already has.
	 */
	private ItemCheckedCallback callback;// 用于通知选中状态的变化

	public DeviceSelectAdapter(List<DeviceSelect> list, Context context,ItemCheckedCallback callback) {
		super();
		this.deviceList = list;
		this.context = context;
		this.callback = callback;

		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return deviceList != null ? deviceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Any position is passed to deviceList.get, so an out-of-range position throws; only a
		// null list yields null.
		return deviceList != null ? deviceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final int index = position;// position不能直接给内部类CheckBox.OnCheckedChangeListener访问，所以赋值给local final变量index

		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (inflater != null) {
				convertView = inflater.inflate(R.layout.fragment_alarm_history_device_list, null);// 装载list_item
				if (convertView != null) {
					viewHolder.setTextView((TextView) convertView.findViewById(R.id.device_checkedTextView));
					viewHolder.setCheckBox((CheckBox) convertView.findViewById(R.id.device_checkBox));

					convertView.setTag(viewHolder);
				}
			}
		} else {// convertView不为空，即viewHolder已经被缓存
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder.getCheckBox() != null) {
			viewHolder.getCheckBox().setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (deviceList != null && index > -1 && index < deviceList.size()) {
							DeviceSelect temp = deviceList.get(index);
							// The type test keeps calls paired with real changes: re-checking an
							// item already at 1 neither rewrites it nor calls onItemChecked.
							if (temp != null && temp.getType() != 1) {
								temp.setType(1);
								if (callback != null) {
									callback.onItemChecked();
								}
							}
						}
					} else {
						if (deviceList != null && index > -1 && index < deviceList.size()) {
							DeviceSelect temp = deviceList.get(index);
							// Any type other than 0, not only 1, counts as checked here, so an
							// item at 2 is set to 0 and reported as unchecked.
							if (temp != null && temp.getType() != 0) {
								temp.setType(0);
								if (callback != null) {
									callback.onItemUnChecked();
								}
							}
						}	
					}
				}
			});
		}

		if (viewHolder.getTextView() != null) {
			if (deviceList != null && index > -1 && index < deviceList.size()) {
				DeviceSelect temp = deviceList.get(index);
				if (temp != null) {
					viewHolder.getTextView().setText(temp.getDeviceName());
				}
			}
		}

		// setChecked can fire the listener just attached above when a recycled row is rebound; the
		// listener then finds the item's type already equal and reports nothing.
		if (viewHolder.getCheckBox() != null) {
			if (deviceList != null && index > -1 && index < deviceList.size()) {
				DeviceSelect temp = deviceList.get(index);
				if (temp != null) {
					if (temp.getType() == 1) {
						viewHolder.getCheckBox().setChecked(true);
					} else {
						viewHolder.getCheckBox().setChecked(false);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Stored on each inflated row view with setTag and read back with getTag when the list view
	 * hands that view back for reuse.
	 */
	private class ViewHolder {
		private TextView textView;
		private CheckBox checkBox;

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

	}

	public interface ItemCheckedCallback {
		public void onItemChecked();
		public void onItemUnChecked();
	}
}
