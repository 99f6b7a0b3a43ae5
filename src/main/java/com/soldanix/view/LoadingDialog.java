/*
 * Builds a dialog whose content is a centred indeterminate ProgressBar in a horizontal layout, set
 * from both constructors before the dialog is shown.
 */
package com.soldanix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 加载对话框，即进度条
 */
public class LoadingDialog extends Dialog{
	
	Context context;
	
	
	/**
	 * 重构一个LoadingDialog
	 * 
	 * @param context
	 * @param theme
	 */
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		ini();
	}

	/**
	 * 重构一个LoadingDialog
	 * 
	 * @param context
	 */
	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
		ini();
	}

	void ini(){
		LinearLayout  layout = new LinearLayout(context);
		// This minimum height is in raw pixels, not dp.
		layout.setMinimumHeight(60);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progress = new ProgressBar(context);
		layout.addView(progress);
		setContentView(layout);
	}
}
