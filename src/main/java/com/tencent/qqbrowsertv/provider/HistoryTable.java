/*
 * Records page visits in the history table through a ContentResolver and holds the column names
 * and DDL that BrowserProvider uses for that table.
 */
package com.tencent.qqbrowsertv.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.tencent.qqbrowsertv.util.CalendarUtils;

/**
 * 浏览历史记录表。
 */
public final class HistoryTable implements ProviderColumns {
	
	public static final Uri contentUri = Uri
			.parse("content://com.tencent.qqbrowsertv.provider.BrowserProvider/history");

	/**
	 * 当天已访问过该URL时只更新访问时间，否则插入新记录。
	 */
	public static void recordVisit(ContentResolver cr, String title,
			String url, String summary, String iconUrl) {

		// Matches rows for this URL whose visited value lies between the two bounds from
		// CalendarUtils.computeTimeInMillis, inclusive at both ends.
		String selection = HistoryTable.COLUMN_URL + "=? AND "
				+ HistoryTable.COLUMN_VISITED + ">=? AND "
				+ HistoryTable.COLUMN_VISITED + "<=?";

		String selectionArgs[] = {
				url,
				Long.toString(CalendarUtils
						.computeTimeInMillis(0, 0, 0, 0)),
				Long.toString(CalendarUtils.computeTimeInMillis(0, 23, 59, 59))
		};

		ContentValues values = new ContentValues();
		// visited is set first so one ContentValues serves both steps: the update changes only the
		// time, and the insert adds the rest.
		values.put(COLUMN_VISITED, System.currentTimeMillis());

		int updated = cr.update(HistoryTable.contentUri, values, selection, selectionArgs);
		
		// Zero means no row matched, so a full row with URL, title, summary and icon is inserted.
		// If several rows match, all of them receive the new time.
		if (updated <= 0) {
			values.put(COLUMN_URL, url);
			values.put(COLUMN_TITLE, title);
			values.put(COLUMN_SUMMARY, summary);
			values.put(COLUMN_ICON_URL, iconUrl);
			cr.insert(HistoryTable.contentUri, values);
		}
		

	}
	
	public static final String HISTORY_TABLE = "history";
	
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_SUMMARY = "summary";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_VISITED = "visited";
	
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + HISTORY_TABLE + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_URL + " TEXT,"
			+ COLUMN_TITLE + " TEXT,"
			+ COLUMN_SUMMARY + " TEXT,"
			+ COLUMN_ICON_URL + " TEXT,"
			+ COLUMN_VISITED + " INTEGER"
			+ ")";
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + HISTORY_TABLE;
}
