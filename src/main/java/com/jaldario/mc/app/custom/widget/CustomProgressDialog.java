/*
 * Builds a title-less wait dialog in code: a padded horizontal row with a spinning ProgressBar and
 * a message TextView. The constructor is private, so every instance comes from createDialog, which
 * is also what creates the TextView setMessage writes to.
 */
package com.jaldario.mc.app.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待框：一个转圈的进度条和一行提示文字。
 * <p>
 * It can be cancelled (Back), which calls the cancel listener the tasks set on it.
 */
public class CustomProgressDialog extends Dialog {

	private TextView messageTextView;

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		dialog.messageTextView = new TextView(context);
		dialog.messageTextView.setPadding(30, 0, 0, 0);
		layout.addView(dialog.messageTextView);
		// The window feature has to be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// Back cancels the dialog, but a touch outside its window does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setMessage(String message) {
		messageTextView.setText(message);
	}
}
