/*
 * Stores and reads the last playback position for each video URL in the video table of the browser
 * content provider. savePlayTime updates a matching row or inserts a new one, and getPlayTime
 * returns 0 when nothing is stored or the query fails.
 */
package com.tencent.qqbrowsertv.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.tencent.qqbrowsertv.provider.ProviderColumns;

public class VideoPlaybackStore implements ProviderColumns {
	public static final Uri VIDEO_URI = 
		Uri.parse("content://com.tencent.qqbrowsertv.provider.BrowserProvider/video");

	public static void savePlayTime(ContentResolver contentResolver, String url, int playTime){
		// A null resolver or url makes the call do nothing.
		if(null != contentResolver && null != url){			
			final String[] selectionArgs = new String[] { url };
			final ContentValues values = new ContentValues();
			values.put("last_playtime", playTime);
			int rows = contentResolver.update(VIDEO_URI, values, "video_url=?", selectionArgs);
			// 如果更新后影响的行数为0，插入DB
			if(rows <= 0) {
				// The inserted row reuses values, which already holds last_playtime, and adds the
				// url and a duration of 0.
				values.put("video_url", url);
				values.put("duration", 0);
				contentResolver.insert(VIDEO_URI, values);
			}
		}
	}
	
	public static int getPlayTime(ContentResolver contentResolver, String url) {
		int playTime = 0;
		Cursor cursor = null;
		
		if(null != contentResolver && null != url){
			final String[] selectionArgs = new String[] {url};
			final String[] projection = new String[] {"last_playtime"};
			try {
				// Rows match only on exact equality of video_url.
				cursor = contentResolver.query(VIDEO_URI, projection, "video_url=?", selectionArgs, null);
				if(null != cursor) {
					// If several rows match, only the first one is read.
					if(cursor.moveToFirst()) {
						playTime = cursor.getInt(cursor.getColumnIndexOrThrow("last_playtime"));
					}
				}
			} catch (Exception e) {
				// Errors are logged, and playTime stays 0; the finally block closes the cursor on
				// every path.
				Log.e(VideoPlaybackStore.class.getName(), "Query last play time failed.", e);
			} finally {
				if(null != cursor) {
					cursor.close();
				}
			}
		}
		
		return playTime;
	}
	
}
