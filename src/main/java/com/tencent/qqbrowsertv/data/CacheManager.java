package com.tencent.qqbrowsertv.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.download.cache.DownloadTask;
import com.tencent.download.cache.VideoDownloadTask;
import com.tencent.qqbrowsertv.util.FileUtils;
import com.tencent.qqbrowsertv.util.ToastUtils;
import com.tencent.smtt.video.WonderCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The download manager. Each download is a row of the downloads table (DownloadsContract) and runs
 * as a VideoDownloadTask, one at a time: the others wait with status 2. Row status: 0 failed,
 * 1 paused, 2 pending, 3 running, 4 complete. The filename column holds the saved file's path,
 * by default in the Download folder beside the video cache.
 */
public final class CacheManager implements DownloadTask.StateListener {

	/** One row of the downloads table. Bit 1 of flags marks the app's own upgrade package. */
	public static final class DownloadRecord {
		public long id = -1;
		public String url;
		public String title;
		public String description;
		public String fileName;
		public String mimeType;
		public int status;
		public long speed;
		public long finishedTime;
		public long totalSize;
		public long downloadedSize;
		public int flags;

		public DownloadRecord(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
			this.title = fileName;
		}

		/** Reads the row at the cursor, columns in the table's order. */
		public DownloadRecord(Cursor cursor) {
			id = cursor.getLong(0);
			url = cursor.getString(1);
			title = cursor.getString(2);
			description = cursor.getString(3);
			fileName = cursor.getString(4);
			mimeType = cursor.getString(5);
			status = cursor.getInt(6);
			speed = cursor.getLong(7);
			finishedTime = cursor.getLong(8);
			totalSize = cursor.getLong(9);
			downloadedSize = cursor.getLong(10);
		}
	}

	private final Context context;
	private final Map<DownloadTask, DownloadRecord> running = new HashMap<DownloadTask, DownloadRecord>();
	/** The flags of each added record by row id, as the table keeps none; read under running. */
	private final Map<Long, Integer> flags = new HashMap<Long, Integer>();
	/** When the running task's speed was last written (or it started), for its speed. */
	private long reportTime;

	public CacheManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Adds a row for the record and starts it when no other download runs. */
	public void addTask(DownloadRecord record) {
		File file = new File(record.fileName);
		if (!file.isAbsolute()) {
			file = new File(new File(FileUtils.getStorageDir(), "Download"), record.fileName);
		}
		file.getParentFile().mkdirs();
		record.fileName = file.getPath();
		record.status = 2;
		ContentValues values = new ContentValues();
		values.put("uri", record.url);
		values.put("title", record.title);
		values.put("description", record.description);
		values.put("filename", record.fileName);
		values.put("mime_type", record.mimeType);
		values.put("status", 2);
		values.put("total_size", record.totalSize);
		values.put("downloaded_size", 0);
		synchronized (running) {
			Uri uri = context.getContentResolver().insert(DownloadsContract.CONTENT_URI, values);
			record.id = ContentUris.parseId(uri);
			flags.put(record.id, record.flags);
		}
		startNext();
	}

	/** Sets a failed or paused download back to pending; it resumes from what is on disk. */
	public void retryDownload(DownloadRecord record) {
		updateStatus(record.id, 2);
		startNext();
	}

	public void pauseDownload(long id) {
		String url;
		synchronized (running) {
			url = removeTask(id);
			updateStatus(id, 1);
		}
		stop(url);
		startNext();
	}

	/** Stops the download, removes its row and deletes its file. */
	public void deleteDownload(long id, String fileName) {
		String url;
		synchronized (running) {
			url = removeTask(id);
			context.getContentResolver().delete(DownloadsContract.CONTENT_URI, "_id=?",
					new String[] { String.valueOf(id) });
		}
		stop(url);
		if (fileName != null) {
			new File(fileName).delete();
		}
		startNext();
	}

	/** Stops every download and empties the list; the saved files stay. */
	public void clearDownloads() {
		List<DownloadRecord> stopped;
		synchronized (running) {
			stopped = new ArrayList<DownloadRecord>(running.values());
			running.clear();
			context.getContentResolver().delete(DownloadsContract.CONTENT_URI, null, null);
		}
		for (DownloadRecord record : stopped) {
			stop(record.url);
		}
	}

	@Override
	public void onStateChanged(DownloadTask task) {
		int status = task.getStatus();
		boolean ended = status == 3 || status == 5;
		DownloadRecord record;
		// The row is written under the lock, so a report that comes after a pause or a delete
		// (the task is gone from running then) cannot overwrite that row.
		synchronized (running) {
			record = running.get(task);
			if (record == null) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("total_size", task.getTaskInfo().totalSize);
			values.put("downloaded_size", task.getTaskInfo().downloadedSize);
			// The speed is the bytes since the last speed written over the time since, once a second
			// has passed; a report below those bytes (a resumed task's first) measures nothing.
			long now = System.currentTimeMillis();
			long bytes = task.getTaskInfo().downloadedSize;
			if (bytes >= record.downloadedSize && now - reportTime >= 1000) {
				values.put("speed", (bytes - record.downloadedSize) * 1000 / (now - reportTime));
				record.downloadedSize = bytes;
				reportTime = now;
			}
			if (status == 3) {
				values.put("status", 4);
				values.put("finished_time", System.currentTimeMillis());
			} else if (status == 5) {
				values.put("status", 0);
			} else {
				values.put("status", 3);
			}
			if (ended) {
				running.remove(task);
			}
			context.getContentResolver().update(DownloadsContract.CONTENT_URI, values, "_id=?",
					new String[] { String.valueOf(record.id) });
		}
		if (ended) {
			if (status == 3 && (record.flags & 1) != 0) {
				ToastUtils.openFile(context, record.fileName, record.mimeType);
			}
			startNext();
		}
	}

	/** Starts the oldest pending row when nothing runs. */
	private void startNext() {
		DownloadRecord record = null;
		VideoDownloadTask task;
		synchronized (running) {
			if (!running.isEmpty()) {
				return;
			}
			Cursor cursor = context.getContentResolver().query(DownloadsContract.CONTENT_URI, null,
					"status=2", null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					record = new DownloadRecord(cursor);
					record.flags = flags.getOrDefault(record.id, record.flags);
				}
				cursor.close();
			}
			if (record == null) {
				return;
			}
			File file = new File(record.fileName);
			task = new VideoDownloadTask();
			task.getTaskInfo().taskId = (int) record.id;
			task.getTaskInfo().url = record.url;
			task.getTaskInfo().fileName = file.getName();
			task.getTaskInfo().savePath = file.getParent();
			task.setDownloadFlag(isPlaylist(record));
			task.setStateListener(this);
			running.put(task, record);
			reportTime = System.currentTimeMillis();
			// Still under the lock, so a pause or delete of this row waits until the job runs.
			updateStatus(record.id, 3);
			task.startJob();
		}
	}

	/** Takes the running task of row id off the list; gives its url, or null if none ran. */
	private String removeTask(long id) {
		for (Map.Entry<DownloadTask, DownloadRecord> entry : running.entrySet()) {
			if (entry.getValue().id == id) {
				running.remove(entry.getKey());
				return entry.getValue().url;
			}
		}
		return null;
	}

	private static void stop(String url) {
		if (url != null) {
			WonderCacheManager.stop(url, 1);
		}
	}

	private void updateStatus(long id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		ContentResolver cr = context.getContentResolver();
		cr.update(DownloadsContract.CONTENT_URI, values, "_id=?", new String[] { String.valueOf(id) });
	}

	private static boolean isPlaylist(DownloadRecord record) {
		String mime = record.mimeType == null ? "" : record.mimeType.toLowerCase();
		return mime.contains("mpegurl") || record.url.toLowerCase().contains(".m3u8");
	}
}
