/*
 * Runs three steps in order: an optional failure report, an optional remap of errorType into the
 * dialog range, then one dialog switch on the final value. Nothing is kept between calls. Every
 * dialog gets a button listener built from the same playListSource, so a null source still gets
 * dialogs, only without the report.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.FeatureSwitch;
import com.tencent.qqbrowsertv.service.PlayListItem;
import com.tencent.qqbrowsertv.view.MessageDialog;
import com.tencent.qqbrowsertv.view.PlayItemKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a failed-play event for the current item, then shows a dialog chosen by error type.
 */
public final class VideoErrorDialogs
{
	/**
	 * context must be non-null, because it supplies resources and, for code -10110, the
	 * connectivity service. playListSource and its current item may be null, which only skips
	 * reporting.
	 */
	public static void showErrorDialog(Context context, int errorType, int errorCode, PlayListSource playListSource)
	{
		if (playListSource != null)
		{
			PlayListItem item = playListSource.getCurrentItem();
			if (item != null)
			{
				// The map holds one entry, keyed by the item's key from PlayItemKeys.
				Map<String, String> map = new HashMap<String, String>();
				// The value packs type, code, page URL, title and resolved URL into one string.
				map.put(PlayItemKeys.getKey(item), "ERROR_TYPE = " + errorType + ";ERROR_CODE = " + errorCode + ";WEBSITE_URL = " + item.getUrl() + ";VIDEO_TITLE = " + item.getTitle() + ";VIDEO_URL = " + item.getResolvedUrl());
				// Reporting happens before remapping, so the event carries the raw errorType and
				// errorCode as passed in.
				com.tencent.feedback.d.ActionReporter.report("Playing Video Failed Event", true, -1L, map, false);
			}
		}
		// 把原始错误映射为对话框类型(-101 ~ -108)
		if ((errorType > -100) || (errorType <= -110))
		{
			// Types -109 to -100 pass through unchanged. Other types are remapped, by errorCode
			// when the switch is on and by errorType otherwise. Unlisted values become -100.
			if (FeatureSwitch.useErrorCodeMapping())
			{
				// This table ignores errorType and reads only errorCode. Example: code -10116
				// gives -104, the format-error exit dialog.
				switch (errorCode)
				{
				case -10202:
				case -10201:
				case -10116:
					errorType = -104;
					break;
				case -10113:
					errorType = -107;
					break;
				case -10112:
					errorType = -108;
					break;
				case -10111:
				case -10100:
				case -10013:
				case -10012:
				case -101:
					errorType = -102;
					break;
				case -10110:
				{
					// Code -10110 splits on connectivity. An available network gives -106, the
					// continue-or-exit dialog. Otherwise it gives -105, the no-network exit
					// dialog.
					NetworkInfo networkInfo = ((ConnectivityManager)context.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
					errorType = (networkInfo != null && networkInfo.isAvailable()) ? -106 : -105;
					break;
				}
				case -10015:
					errorType = -103;
					break;
				default:
					errorType = -100;
					break;
				}
			}
			else
			{
				// This table reads errorType itself and differs from the code table. Example:
				// -10100 gives -104 here, but as an errorCode it gives -102. Likewise -10012 falls
				// to the default -100 here.
				switch (errorType)
				{
				case -10202:
				case -10201:
				case -10100:
					errorType = -104;
					break;
				case -10113:
					errorType = -107;
					break;
				case -10112:
					errorType = -108;
					break;
				case -10111:
				case -10013:
				case -104:
				case -103:
					errorType = -102;
					break;
				case -10110:
				{
					// The application context is used for the service lookup. A null active
					// network counts as unavailable and leads to -105.
					NetworkInfo networkInfo = ((ConnectivityManager)context.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
					if ((networkInfo != null) && (networkInfo.isAvailable()))
					{
						errorType = -106;
						break;
					}
					errorType = -105;
					break;
				}
				case -10015:
					errorType = -103;
					break;
				default:
					errorType = -100;
					break;
				}
			}
		}
		// Resources are fetched once, after remapping, and supply the message and button texts for
		// whichever dialog is chosen.
		Resources resources = context.getResources();
		// Only -101 to -106 show a dialog. Types -100, -107, -108 and anything else show nothing.
		switch (errorType)
		{
		case -106:
		{
			// Each case builds a new dialog, so repeated errors stack separate dialogs rather than
			// reusing one.
			MessageDialog dialog = new MessageDialog(context);
			dialog.setMessage(resources.getText(R.string.video_loading_error));
			dialog.setOkText(resources.getText(R.string.video_loading_continue));
			dialog.setCancelText(resources.getText(R.string.exit_video_player));
			dialog.setOnButtonClickListener(new LoadErrorExitListener(playListSource));
			dialog.show();
			break;
		}
		case -105:
		{
			MessageDialog dialog = new MessageDialog(context);
			dialog.setMessage(resources.getText(R.string.video_nonetwork_error));
			dialog.setOkText(resources.getText(R.string.exit_video_player));
			dialog.setOnButtonClickListener(new NoNetworkExitListener(playListSource));
			dialog.show();
			break;
		}
		case -104:
		{
			MessageDialog dialog = new MessageDialog(context);
			dialog.setMessage(resources.getText(R.string.video_format_error));
			dialog.setOkText(resources.getText(R.string.exit_video_player));
			dialog.setOnButtonClickListener(new ExitListener(playListSource));
			dialog.show();
			break;
		}
		case -103:
		{
			MessageDialog dialog = new MessageDialog(context);
			dialog.setMessage(resources.getText(R.string.video_init_timeout));
			dialog.setOkText(resources.getText(R.string.video_loading_continue));
			dialog.setCancelText(resources.getText(R.string.exit_video_player));
			dialog.setOnButtonClickListener(new CancelExitListener(playListSource));
			dialog.show();
			break;
		}
		// -101 and -102 share the detection-failed dialog with retry and exit buttons.
		case -102:
		case -101:
		{
			MessageDialog dialog = new MessageDialog(context);
			dialog.setMessage(resources.getText(R.string.video_detect_failed));
			dialog.setOkText(resources.getText(R.string.video_detect_retry));
			dialog.setCancelText(resources.getText(R.string.exit_video_player));
			dialog.setOnButtonClickListener(new RetryOrExitListener(playListSource));
			dialog.show();
			break;
		}
		// With -100, -107, -108 or unmapped values, the method returns after reporting and leaves
		// the user without a prompt.
		default:
			break;
		}
	}
}
