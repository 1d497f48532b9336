/*
 * Shows a spinning icon while an upgrade check runs, and showUpgradeOk swaps in the success icon
 * and message. The views are looked up only in onCreate, so showUpgradeOk needs onCreate to have
 * run first.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

public final class UpgradeDialog extends Dialog {
	private ImageView iconView;
	private TextView messageView;

	public UpgradeDialog(Context context) {
		super(context, R.style.browser_dialog_style);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_upgrade);
		iconView = (ImageView) findViewById(R.id.browser_upgrade_icon);
		messageView = (TextView) findViewById(R.id.browser_upgrade_message);
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.loading_rotate);
		iconView.startAnimation(animation);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter is handled like Back, so the confirm key on a remote closes the dialog the way
		// Back does. Other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void showUpgradeOk() {
		// Stops the rotation started in onCreate before the icon is changed.
		iconView.clearAnimation();
		iconView.setImageResource(R.drawable.browser_check_upgrade_ok);
		messageView.setText(R.string.browser_upgrade_message_ok);
	}
}
