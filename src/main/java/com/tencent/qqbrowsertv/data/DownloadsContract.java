/*
 * Holds the content URI for the browser provider's downloads data, plus the inherited
 * ProviderColumns members.
 */
package com.tencent.qqbrowsertv.data;

import android.net.Uri;

import com.tencent.qqbrowsertv.provider.ProviderColumns;

public final class DownloadsContract
		implements ProviderColumns
{
	public static final Uri CONTENT_URI = Uri.parse(
			"content://com.tencent.qqbrowsertv.provider.BrowserProvider/downloads");
}
