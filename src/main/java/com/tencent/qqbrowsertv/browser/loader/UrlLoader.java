/*
 * Declares one asynchronous loading step that takes an Android context and reports through a
 * callback.
 */
package com.tencent.qqbrowsertv.browser.loader;

import android.content.Context;
import android.webkit.ValueCallback;

public interface UrlLoader
{
	void load(Context ctx, ValueCallback callback);
}
