/*
 * Builds a message dialog with up to two buttons. The Builder collects a message, button labels
 * and listeners through chained setters. create() then inflates the exit_dialog layout, fills in
 * the message and wires each button. A button whose listener was never set is hidden, so a builder
 * given only a positive listener yields a one-button dialog. A click is passed to the listener
 * together with the dialog and the standard positive or negative constant. Nothing here dismisses
 * the dialog, so each listener has to do that itself.
 */
package com.soldanix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.e.web.R;

/**
 * 提示对话框：一条消息，加上确定、取消两个按钮
 */
public class ExitDialog extends Dialog {

	/**
	 * theme is a style resource; create() always passes R.style.ExitDialog.
	 */
	public ExitDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 构建ExitDialog。只有设了侦听器的按钮才显示；侦听器收到的是对话框本身。
	 */
	public static class Builder {
		/**
		 * Used both as the dialog's context and to get the LayoutInflater in create().
		 */
		private Context context;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveText(String positiveText) {
			this.positiveText = positiveText;
			return this;
		}

		public Builder setNegativeText(String negativeText) {
			this.negativeText = negativeText;
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		public ExitDialog create() {
			final ExitDialog dialog = new ExitDialog(context, R.style.ExitDialog);
			// Inflated without a parent, because it becomes the dialog's whole content view at the
			// end of create().
			View layout = LayoutInflater.from(context).inflate(R.layout.exit_dialog, null);
			((TextView) layout.findViewById(R.id.dialog_message_tv)).setText(message);
			// Labels fall back to 确定 and 取消 when no text was set, but a label only shows if that
			// button also has a listener.
			setButton((Button) layout.findViewById(R.id.dialog_yes_btn), dialog,
					positiveText != null ? positiveText : "确定", positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton((Button) layout.findViewById(R.id.dialog_no_btn), dialog,
					negativeText != null ? negativeText : "取消", negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(Button button, final ExitDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button with no listener is set to GONE and returns early, so its text is never
			// set.
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so a single listener can serve
					// both buttons and tell them apart.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
