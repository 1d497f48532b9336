/*
 * Adds, removes and checks video bookmarks by vid through BrowserProvider's video_bookmark URI,
 * and holds that table's columns and DDL. A bookmark row holds only a vid and its creation time.
 * Queries on this URI are joined to video basic rows by the provider.
 */
package com.tencent.qqbrowsertv.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

/**
 * 视频收藏表。
 */
public final class VideoBookmarkTable implements ProviderColumns {
	
	public static final Uri contentUri = Uri
			.parse("content://com.tencent.qqbrowsertv.provider.BrowserProvider/video_bookmark");

	/**
	 * Bookmarking a vid a second time breaks the unique index; the provider then throws
	 * SQLException, which is caught, so the earlier row and its created_date stay.
	 */
	public static void addBookmark(ContentResolver cr, String vid) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_VID, vid);
		values.put(COLUMN_CREATED_DATE, System.currentTimeMillis());

		try {
			cr.insert(contentUri, values);
		} catch (SQLException e) {
			// Sql异常
		}
	}

	/**
	 * Returns the number of rows deleted, zero when the vid was not bookmarked.
	 */
	public static int removeBookmark(ContentResolver cr, String vid) {
		return cr.delete(contentUri, COLUMN_VID + "=?", new String[] { vid });
	}

	public static boolean isBookmarked(ContentResolver cr, String vid) {
		// This query goes through the provider's join, so a bookmark counts only when a
		// video_basic row with the same vid exists.
		Cursor c = cr.query(contentUri, new String[]{COLUMN_VID}, 
				COLUMN_VID + "=?", new String[] { vid }, null);
		int count = c.getCount();
		c.close();
		
		return count > 0;
	}
	
	
	public static final String VIDEO_BOOKMARK_TABLE = "video_bookmark";     
	
	public static final String COLUMN_VID = "vid";
	
	public static final String COLUMN_CREATED_DATE = "created_date";

	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + VIDEO_BOOKMARK_TABLE + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_VID + " INTEGER,"
			+ COLUMN_CREATED_DATE + " INTEGER"
			+ ")";
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + VIDEO_BOOKMARK_TABLE;
	
	/**
	 * 每个VID只能被收藏一次
	 */
	public static final String CREATE_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS "
			+ VIDEO_BOOKMARK_TABLE + "_" + COLUMN_VID + " ON "
			+ VIDEO_BOOKMARK_TABLE + "(" + COLUMN_VID + ")";
}
