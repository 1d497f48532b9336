/*
 * Runnable that asks the shared browser's video manager to play the given page list from a
 * position, and does nothing when the browser is not ready.
 */
package com.tencent.qqbrowsertv.browser.loader.tasks;

import android.content.Context;

import com.tencent.qqbrowsertv.TvBrowser;

import java.util.List;

public final class PreloadTask implements Runnable
{
	private Context context;
	private List pages;
	private int position;

	public PreloadTask(Context context, List pages, int position)
	{
		this.context = context;
		this.pages = pages;
		this.position = position;
	}

	@Override
	public final void run()
	{
		if (TvBrowser.INSTANCE.isReady())
			TvBrowser.INSTANCE.getVideoManager().play(this.context, this.pages,
					this.position);
	}
}
