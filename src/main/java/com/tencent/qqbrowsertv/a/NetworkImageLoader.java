/*
 * Fetches images over HTTP for the ImageLoader pipeline, using the key as the URL. The response
 * body is written to a temporary file in the app's private "image" directory, then decoded from
 * that file at a requested size. The task's stop state is checked while copying and again before
 * decoding. The temporary file is deleted and the connection closed on every path.
 */
package com.tencent.qqbrowsertv.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.tencent.qqbrowsertv.util.BitmapUtils;
import com.tencent.qqbrowsertv.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkImageLoader extends ImageLoader
{
	private final File cacheDir;

	@Override
	protected final Bitmap decode(AsyncTask task, Object key, Object[] params)
	{
		return download(task, (String)key, params);
	}

	public NetworkImageLoader(Context context, ImageCache imageCache, int defaultImageResId)
	{
		super(context, imageCache, context.getResources().getDrawable(defaultImageResId));
		this.cacheDir = context.getDir("image", 0);
	}

	private Bitmap download(AsyncTask task, String url, Object[] config)
	{
		HttpURLConnection conn = null;
		Bitmap bitmap;
		File file = null;

		try {
			try {
				file = File.createTempFile("image", null, this.cacheDir);
				URL url1 = new URL(url);
				conn = (HttpURLConnection)url1.openConnection();
				conn.setReadTimeout(60000);
				conn.setConnectTimeout(60000);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("User-Agent", "Mozilla/5.0 (iPad; U; CPU OS 5_1 like Mac OS X) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/531.21.10");
				conn.connect();

				// Any status other than 200 falls through to a null result without reading the
				// body.
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(file);
					copyStream(task, is, os);

					if (!isTaskStopped(task)) {
						BitmapFactory.Options options = null;

						// config[0] and config[1] must be Integers passed to decodeSampledBitmap,
						// and a third element, if present, picks the Bitmap.Config. Fewer than two
						// elements throws, which the catch turns into null.
						if (config.length == 3) {
							options = new BitmapFactory.Options();
							options.inPreferredConfig = ((Bitmap.Config)config[2]);
						}

						bitmap = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), ((Integer)config[0]).intValue(), ((Integer)config[1]).intValue(), options);

						return bitmap;
					}
				}

				bitmap = null;
			} catch (Throwable t) {
				Log.e(NetworkImageLoader.class.getName(), "Couldn't from '" + url + "' to load image.", t);
				bitmap = null;
			}
		} finally {
			FileUtils.disconnectQuietly(conn);
			if (file != null) {
				file.delete();
			}
		}
		return bitmap;
	}

	private void copyStream(AsyncTask task, InputStream is, OutputStream os) throws IOException
	{
		try {
			byte[] buf = new byte[8192];
			int length;

			while (true) {
				length = is.read(buf, 0, buf.length);

				// read returns -1 at end of stream, which ends the copy.
				if (length <= 0) {
					return;
				}

				if (isTaskStopped(task)) {
					return;
				}

				os.write(buf, 0, length);
			}
		} finally {
			FileUtils.closeQuietly(is);
			FileUtils.closeQuietly(os);
		}
	}
}
