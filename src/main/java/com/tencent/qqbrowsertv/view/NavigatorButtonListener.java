/*
 * Opens the navigator menu over a NavigatorDialog while it is showing. The menu's choices go back
 * through a NavigatorClickListener bound to that dialog, and the local variable shadows the field,
 * so the field is reached through this.dialog.
 */
package com.tencent.qqbrowsertv.view;

import android.view.View;

final class NavigatorButtonListener implements View.OnClickListener {
	final NavigatorDialog dialog;

	NavigatorButtonListener(NavigatorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.isShowing()) {
			NavigatorMenuDialog dialog = new NavigatorMenuDialog(v.getContext(), this.dialog.webView,
					this.dialog.new NavigatorClickListener());
			dialog.show();
		}
	}

}
