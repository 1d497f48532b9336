/*
 * Loads an image into an ImageView off the main thread. doInBackground takes the request, and
 * downloadBitmap first tries a per-URL cache file, then fetches over HTTP into that file and
 * decodes it. Decoding is subsampled to the requested size and can round the corners.
 * onPostExecute then sets the bitmap on the view if the view is still alive and attached. The
 * request is kept in a field between the two steps, so each task handles one request.
 */
package com.tencent.qqbrowsertv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.tencent.smtt.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageLoadTask extends AsyncTask {
	public static final class ImageRequest {
		/**
		 * Held weakly so a pending download does not keep the view alive.
		 */
		public WeakReference imageRef;
		public String url;
		public int width;
		public int height;
		public Bitmap.Config config;
		public int cornerRadius;

		public ImageRequest(ImageView imageView, String url, int reqWidth,
				int reqHeight, Bitmap.Config config, int cornerRadius) {
			imageRef = new WeakReference(imageView);
			this.url = url;
			this.cornerRadius = cornerRadius;
			this.config = config;
			width = reqWidth;
			height = reqHeight;
		}
	}

	private CacheFileHelper cacheHelper;
	private ImageRequest request;
	private File cacheDir;

	public ImageLoadTask(Context context) {
		cacheHelper = new CacheFileHelper();
		// A private app directory, used only for temporary files when the shared cache directory
		// cannot be created.
		cacheDir = context.getDir("image", 0);
	}

	@Override
	protected Object doInBackground(Object[] params) {

		final ImageRequest request = (ImageRequest) params[0];
		// Saved so that onPostExecute, which runs afterwards on the main thread, can find the
		// target view.
		this.request = request;
		return downloadBitmap(request.url, request.width, request.height,
				request.config, request.cornerRadius);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The result is null when loading failed, so the view's image is then cleared.
		final Bitmap bitmap = (Bitmap) result;
		final ImageView imageView = (ImageView) request.imageRef.get();

		// Views that are no longer in a hierarchy are skipped.
		if (imageView != null && imageView.getParent() != null) {
			imageView.setImageBitmap(bitmap);
		}
		return;
	}

	private Bitmap downloadBitmap(String url, int reqWidth, int reqHeight,
			Bitmap.Config config, int cornerRadius) {

		Bitmap result = null;
		File cacheFile = null;
		HttpURLConnection connection = null;
		boolean create = false;
		try {
			// try the local cache file first; it is valid for one week.
			cacheFile = cacheHelper.getCacheFile(url);
			// A stale file, or a fresh one that fails to decode, falls through to the download,
			// which overwrites the same file.
			if (cacheFile != null
					&& cacheFile.exists()
					&& System.currentTimeMillis() - cacheFile.lastModified() <= 604800000L) {

				result = decodeCachedBitmap(cacheFile, config, reqWidth,
						reqHeight, cornerRadius);
			} else {
				result = null;
			}

			// download from the network.
			if (result == null) {
				// The lookup is done again because creating the directory may succeed now. If it
				// still fails, a temporary file is used instead and deleted in the finally block,
				// so that image is not cached.
				cacheFile = cacheHelper.getCacheFile(url);
				if (cacheFile == null) {
					cacheFile = File.createTempFile("image", null, cacheDir);
					create = true;
				}
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setReadTimeout(60 * 1000);
				connection.setConnectTimeout(60 * 1000);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Connection", "keep-alive");
				connection
						.setRequestProperty("User-Agent",
								"Mozilla/5.0 (iPad; U; CPU OS 5_1 like Mac OS X) "
										+ "AppleWebKit/531.21.10 (KHTML, like Gecko) "
										+ "Version/4.0.4 Mobile/7B367 Safari/531.21.10");
				connection.connect();
				// Any status other than 200 leaves the result null.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					copyStream(connection.getInputStream(),
							new FileOutputStream(cacheFile));
					result = decodeCachedBitmap(cacheFile, config, reqWidth,
							reqHeight, cornerRadius);
				}
			}
		} catch (Throwable e) {
			// Every failure, including errors such as running out of memory, is only logged, and
			// the method returns null.
			Log.e(BitmapUtils.class.getName(), "Couldn't from '" + url
					+ "' to load image.", e);
		} finally {
			FileUtils.disconnectQuietly(connection);

			// Only a temporary file is deleted; a file in the cache directory is kept for later
			// requests.
			if (cacheFile != null && create) {
				cacheFile.delete();
			}
		}
		return result;
	}

	private static Bitmap decodeCachedBitmap(File cacheFile,
			Bitmap.Config config, int reqWidth, int reqHeight, int cornerRadius) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(
				cacheFile.getAbsolutePath(), reqWidth, reqHeight, options);
		// The rounded copy replaces the decoded bitmap, and the original is recycled at once to
		// free its pixel memory.
		if (bitmap != null && cornerRadius != 0) {
			final Bitmap roundRectBitmap = BitmapUtils.getRoundedCornerBitmap(
					bitmap, cornerRadius, cornerRadius);
			bitmap.recycle();
			bitmap = roundRectBitmap;
		}
		return bitmap;
	}

	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		try {
			final byte[] buffer = new byte[8192];
			while (true) {
				final int size = input.read(buffer, 0, buffer.length);
				// Reading stops at end of stream (-1) or on a zero-length read; both streams are
				// closed even if a read or write throws.
				if (size <= 0) {
					break;
				}
				output.write(buffer, 0, size);
			}
		} finally {
			FileUtils.closeQuietly(input);
			FileUtils.closeQuietly(output);
		}
	}

	private static final class CacheFileHelper {
		private File cacheFile;

		private CacheFileHelper() {
			cacheFile = new File(FileUtils.getStorageDir(), "images");
		}

		/**
		 * The file name is the MD5 of the URL, so the same URL always maps to the same file. Null
		 * is returned only when that file is missing and the directory neither exists nor can be
		 * created.
		 */
		public File getCacheFile(String uri) {
			final String md5 = Md5Util.md5(uri);
			File file = new File(cacheFile, md5);
			if (!file.exists() && !cacheFile.isDirectory()
					&& !cacheFile.mkdirs()) {
				file = null;
			}
			return file;
		}
	}
}
