/*
 * Collects a URL or search text and reports to the listener set through setOnInputListener: which
 * 1 after a non-blank submission, readable through getInputText, and which 2 after Back. Both
 * paths call the listener directly, so it must be set before the user can submit or press Back.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

public final class UrlInputDialog extends Dialog implements View.OnKeyListener,
		TextView.OnEditorActionListener {
	private DialogInterface.OnClickListener inputListener;
	private String inputText;

	public UrlInputDialog(Context context) {
		super(context, R.style.browser_transparent_style);
	}

	public final String getInputText() {
		return inputText;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_url);
		EditText input = (EditText) findViewById(R.id.browser_url_input);
		input.setOnKeyListener(this);
		input.setOnEditorActionListener(this);
	}

	public final void setOnInputListener(DialogInterface.OnClickListener inputListener) {
		this.inputListener = inputListener;
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		inputListener.onClick(this, 2);
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		// On key-down, Enter submits the text and Menu opens the soft keyboard for the field.
		// Other keys are left unhandled.
		case KeyEvent.ACTION_DOWN: {
			EditText editText = (EditText) v;
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				handled = submitInput(editText);
				break;
			case KeyEvent.KEYCODE_MENU: {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
				handled = true;
				break;
			}
			}
			break;
		}
		case KeyEvent.ACTION_UP:
			// The key-up of Enter is consumed only when the last submission held text. inputText
			// is null before any submission, and isEmpty treats null as empty.
			handled = keyCode == KeyEvent.KEYCODE_ENTER
					&& !TextUtils.isEmpty(inputText);
			break;
		}
		return handled;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
		// Go and Done are always reported as handled, even when blank input keeps the dialog open.
		case EditorInfo.IME_ACTION_DONE:
			submitInput((EditText) v);
			handled = true;
			break;
		}
		return handled;
	}

	private boolean submitInput(EditText editText) {
		// The input is trimmed, so text made only of whitespace counts as blank and changes
		// nothing but inputText. On success the keyboard is hidden and the dialog is dismissed
		// before the listener runs.
		inputText = editText.getText().toString().trim();
		boolean handled = inputText.length() > 0;
		if (handled) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			dismiss();
			inputListener.onClick(this, 1);
		}
		return handled;
	}

}
