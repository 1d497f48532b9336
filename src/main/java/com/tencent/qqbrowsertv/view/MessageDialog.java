/*
 * Shows a message with up to two optional buttons. The message, labels and listener are stored by
 * the setters and read once in onCreate, so they must be set before the dialog is first shown.
 * Button clicks and cancellation both reach the listener as DialogInterface clicks whose which
 * value is a view id: R.id.ok or R.id.cancel.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

public final class MessageDialog extends Dialog implements
		DialogInterface.OnCancelListener, View.OnClickListener {
	private int gravity = Gravity.CENTER;
	CharSequence message;
	CharSequence okText;
	CharSequence cancelText;
	DialogInterface.OnClickListener clickListener;
	private Bundle extras;

	public MessageDialog(Context context) {
		super(context, R.style.browser_dialog_style);
		setOnCancelListener(this);
	}

	public MessageDialog(Context context, byte mode) {
		super(context, R.style.browser_dialog_style);
		setOnCancelListener(this);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_dialog);
		TextView messageView = (TextView) findViewById(R.id.browser_dialog_content);
		messageView.setGravity(gravity);
		messageView.setText(message);
		// A button and its separator line are made visible only when its label is non-empty, so a
		// null or empty label leaves that button as the layout has it.
		if (!TextUtils.isEmpty(okText)) {
			bindButton(R.id.ok, R.id.line_seperator_ok, okText);
		}
		if (!TextUtils.isEmpty(cancelText)) {
			bindButton(R.id.cancel, R.id.line_seperator_cancel, cancelText);
		}
	}

	public final void setMessage(CharSequence message) {
		this.message = message;
	}

	public final void setOkText(CharSequence okText) {
		this.okText = okText;
	}

	public final void setCancelText(CharSequence cancelText) {
		this.cancelText = cancelText;
	}

	public final void setOnButtonClickListener(DialogInterface.OnClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

	public final Bundle getExtras() {
		return extras;
	}

	public final void setExtras(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public final void onClick(View v) {
		// When a listener is set, the dialog stays open and closing it is up to the listener. A
		// click dismisses the dialog only when no listener is set.
		if (clickListener != null) {
			clickListener.onClick(this, v.getId());
		} else {
			dismiss();
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling is reported as a press of the cancel button, even when that button was never
		// shown.
		if (clickListener != null) {
			clickListener.onClick(dialog, R.id.cancel);
		}
	}

	private void bindButton(int buttonId, int seperatorId, CharSequence text) {
		TextView okView = (TextView) findViewById(buttonId);
		okView.setText(text);
		okView.setOnClickListener(this);
		okView.setVisibility(View.VISIBLE);
		findViewById(seperatorId).setVisibility(View.VISIBLE);
	}

}
