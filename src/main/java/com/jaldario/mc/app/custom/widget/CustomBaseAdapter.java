/*
 * Binds DeviceSelect items to rows of the fragment_alarm_history_device_list layout, with a text
 * view showing the device name and a checkbox mirroring the item's type (1 checked, 0 unchecked).
 * getView reuses recycled row views through a ViewHolder tag, attaches a fresh checkbox listener
 * for the current index, and then fills the name and checked state from the item. A toggle writes
 * the new type back into the shared list, and unchecking also reports to
 * HistoryAlarmActivityCallback. Each holder created is kept in viewHolderList, which callers can
 * read or replace.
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

import java.util.ArrayList;
import java.util.List;

public class CustomBaseAdapter extends BaseAdapter {
	
	private List<DeviceSelect> list;
	private Context context;
	private LayoutInflater inflater;
	private HistoryAlarmActivityCallback callback;
	
	/**
	 * Gets one holder appended each time a row view is inflated, not on each bind, so its size is
	 * the number of row views created rather than the number of items.
	 */
	private List<ViewHolder> viewHolderList;

	
	public List<ViewHolder> getViewHolderList() {
		return viewHolderList;
	}

	public void setViewHolderList(List<ViewHolder> viewHolderList) {
		this.viewHolderList = viewHolderList;
	}

	public CustomBaseAdapter(List<DeviceSelect> list, Context context,HistoryAlarmActivityCallback callback) {
		super();
		this.list = list;
		this.context = context;
		this.callback = callback;
		
		this.viewHolderList = new ArrayList<ViewHolder>();
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Any position is passed to list.get, so an out-of-range position throws; only a null list
		// gives null.
		return list != null ? list.get(position) : null;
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
					viewHolderList.add(viewHolder);
				}
			}
		} else {// convertView不为空，即viewHolder已经被缓存
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (viewHolder.getCheckBox() != null) {
			// The listener is replaced on every bind so that it reads and writes the item at this
			// bind's index; a listener left from an earlier bind would update the row's previous
			// item.
			viewHolder.getCheckBox().setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (list != null && index > -1 && index < list.size()) {
							DeviceSelect temp = list.get(index);
							if (temp != null) {
								temp.setType(1);
							}
						}
					} else {
						if (list != null && index > -1 && index < list.size()) {
							DeviceSelect temp = list.get(index);
							if (temp != null) {
								temp.setType(0);
								if (callback != null) {
									// Only unchecking reports, and always with false; checking a
									// box updates the type but calls nothing.
									callback.onCheckChanged(false);
								}
							}
						}	
					}
				}
			});
		}
		
		if (viewHolder.getTextView() != null) {
			if (list != null && index > -1 && index < list.size()) {
				DeviceSelect temp = list.get(index);
				if (temp != null) {
					viewHolder.getTextView().setText(temp.getDeviceName());
				}
			}
		}
		
		// setChecked fires the listener just attached when the box state differs, so rebinding a
		// recycled checked row to an item of type 0 runs the uncheck branch and calls
		// onCheckChanged(false).
		if (viewHolder.getCheckBox() != null) {
			if (list != null && index > -1 && index < list.size()) {
				DeviceSelect temp = list.get(index);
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

	public class ViewHolder {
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
	
	public interface HistoryAlarmActivityCallback {
		/*类型改变了*/
		public void onCheckChanged(boolean isAllSelected);
	}
}
