/*
 * Exposes the browser's SQLite tables (history, downloads, video, video bookmarks and video basic
 * info) through a content provider addressed by URI. The UriMatcher gives each table path a
 * collection code and gives its "/#" form a single-row code. applyUriFilter turns those codes into
 * a table name plus an _id clause, which query, update and delete share through TableSelection.
 * Insert accepts only collection URIs, and a query on the exact video bookmark URI instead joins
 * bookmarks to video basic rows by vid. Insert, update and delete notify observers, query cursors
 * are registered for those notices, and the database opens through DatabaseHelper on first use.
 */
package com.tencent.qqbrowsertv.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class BrowserProvider extends ContentProvider {
	
	/**
	 * Substituted when a caller asks for the single column "_count", so SQLite returns one row
	 * holding the row count under that same column name.
	 */
	private static final String[] countProjection = { "COUNT(*) AS _count" };
	
	private DatabaseHelper dbHelper;

	/**
	 * -1 is UriMatcher.NO_MATCH. The hundreds digit picks the table; a code ending in 0 is the
	 * whole table, and one ending in 1 is a single row whose id is the trailing numeric segment.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(-1);
	static {
		uriMatcher
				.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
						"history", 100);
		uriMatcher
				.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
						"history/#", 101);
		uriMatcher.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
				"downloads", 200);
		uriMatcher.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
				"downloads/#", 201);
		uriMatcher.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
				"video", 300);
		uriMatcher.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
				"video/#", 301);
		uriMatcher.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
				"video_bookmark", 400);
		uriMatcher.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
				"video_bookmark/#", 401);
		uriMatcher
				.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
						"video_basic", 500);
		uriMatcher.addURI("com.tencent.qqbrowsertv.provider.BrowserProvider",
				"video_basic/#", 501);
	}
	
	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Example: projection {"_count"} becomes {"COUNT(*) AS _count"}. The join branch below
		// passes this array through unchanged.
		if (projection != null && projection.length == 1
				&& "_count".equals(projection[0])) {
			projection = countProjection;
		}

		Cursor c;

		// Only the exact collection URI is joined; "video_bookmark/5" is not equal to it, so it
		// falls to the plain-table branch and returns bookmark columns only.
		if (VideoBookmarkTable.contentUri.equals(uri)) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			qb.setTables(VideoBasicTable.VIDEO_BASIC_TABLE
					+ " AS v INNER JOIN "
					+ VideoBookmarkTable.VIDEO_BOOKMARK_TABLE
					+ " AS m ON (v.vid = m.vid)");

			// Each requested column is read from alias v, and m._id is appended as _id, so row ids
			// are bookmark ids. Both tables have vid, so selection names are prefixed too:
			// projection {"vid","video_name"} with selection "vid=?" gives "v.vid AS vid",
			// "v.video_name AS video_name", "m._id AS _id" and "v.vid=?". Only names that appear
			// in the projection are rewritten.
			if (projection != null && projection != countProjection) {
				String[] newProjection = new String[projection.length + 1];
				for (int i = 0; i < projection.length; i++) {
					if (selection != null) {
						selection = selection.replaceAll("\\b" + projection[i]
								+ "\\b", "v." + projection[i]);
					}
					newProjection[i] = String.format("v.%s AS %s",
							projection[i], projection[i]);
				}
				newProjection[projection.length] = "m." + BaseColumns._ID
						+ " AS " + BaseColumns._ID;

				projection = newProjection;
			}

			c = qb.query(dbHelper.getWritableDatabase(), projection, selection,
					selectionArgs, null, null, sortOrder);

		} else {
			TableSelection ts = new TableSelection(selection);
			applyUriFilter(uri, ts);

			// With no sort given, rows come back in _id order; the join branch gets no such
			// default.
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = BaseColumns._ID + " ASC";
			}

			c = dbHelper.getWritableDatabase().query(ts.table, projection,
					ts.selection, selectionArgs, null, null, sortOrder);
		}

		// Registers on the requested URI. A join cursor is therefore told only of changes to
		// video_bookmark, not of changes to video_basic.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;

	}

	@Override
	public String getType(Uri uri) {
		String mimeType;

		// Collection codes map to dir types and "/#" codes map to item types; any other URI
		// throws.
		switch (uriMatcher.match(uri)) {
		case 100:
			mimeType = "vnd.android.cursor.dir/vnd.qqbrowsertv.history";
			break;
		case 101:
			mimeType = "vnd.android.cursor.item/vnd.qqbrowsertv.history";
			break;
		case 200:
			mimeType = "vnd.android.cursor.dir/vnd.qqbrowsertv.downloads";
			break;
		case 201:
			mimeType = "vnd.android.cursor.item/vnd.qqbrowsertv.downloads";
			break;
		case 300:
			mimeType = "vnd.android.cursor.dir/vnd.qqbrowsertv.video";
			break;
		case 301:
			mimeType = "vnd.android.cursor.item/vnd.qqbrowsertv.video";
			break;
		case 400:
			mimeType = "vnd.android.cursor.dir/vnd.qqbrowsertv.video_bookmark";
			break;
		case 401:
			mimeType = "vnd.android.cursor.item/vnd.qqbrowsertv.video_bookmark";
			break;
		case 500:
			mimeType = "vnd.android.cursor.dir/vnd.qqbrowsertv.video_basic";
			break;
		case 501:
			mimeType = "vnd.android.cursor.item/vnd.qqbrowsertv.video_basic";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;

		// Only collection URIs are accepted, so SQLite always picks the new _id; a "/#" URI
		// throws.
		switch (uriMatcher.match(uri)) {
		case 100:
			table = HistoryTable.HISTORY_TABLE;
			break;
		case 200:
			table = "downloads";
			break;
		case 300:
			table = "video";
			break;
		case 400:
			table = VideoBookmarkTable.VIDEO_BOOKMARK_TABLE;
			break;
		case 500:
			table = VideoBasicTable.VIDEO_BASIC_TABLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// SQLiteDatabase.insert returns -1 instead of throwing, for example when a duplicate vid
		// hits a unique index. The provider turns that into the SQLException below.
		long object = dbHelper.getWritableDatabase().insert(table, null, values);

		if (object != -1L) {
			// Example: a row inserted through .../history with id 7 yields .../history/7, which is
			// both notified and returned.
			Uri objectUri = ContentUris.withAppendedId(uri, object);
			getContext().getContentResolver().notifyChange(objectUri, null);
			return objectUri;
		} else {
			throw new SQLException("Failed to insert row into: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection on a collection URI deletes every row of the table, while an item URI
		// is limited by its _id clause. The notice is sent even when nothing was deleted.
		TableSelection ts = new TableSelection(selection);
		applyUriFilter(uri, ts);

		int count = dbHelper.getWritableDatabase().delete(ts.table,
				ts.selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		TableSelection ts = new TableSelection(selection);
		applyUriFilter(uri, ts);

		// As with delete, an item URI ANDs its _id with the caller's selection, and the notice is
		// sent even when the count is zero.
		int count = dbHelper.getWritableDatabase().update(ts.table, values,
				ts.selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle result = null;

		// Any other method name returns null. arg is used as the raw WHERE clause on downloads,
		// and a null arg counts every row.
		if ("queryDownloadingCount".equals(method)) {
			// arg 为downloads表的查询条件。
			result = new Bundle(1);
			result.putLong(
					"",
					DatabaseUtils.queryNumEntries(dbHelper.getWritableDatabase(), "downloads", arg, null));
		}

		return result;
	}
	
	/**
	 * Fills ts.table and, for item codes, ANDs "_id=<segment 1>" onto the caller's selection.
	 * Segment 0 is the table path, and "#" guarantees that segment 1 is digits. Example:
	 * "history/12" with "url=?" gives "(_id=12) AND (url=?)"; a null selection leaves just
	 * "_id=12".
	 */
	private static void applyUriFilter(Uri uri, TableSelection ts) {
		switch (uriMatcher.match(uri)) {
		case 100:
			ts.table = HistoryTable.HISTORY_TABLE;
			break;
		case 101:
			ts.table = HistoryTable.HISTORY_TABLE;
			ts.selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1), ts.selection);
			break;
		case 200:
			ts.table = "downloads";
			break;
		case 201:
			ts.table = "downloads";
			ts.selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1), ts.selection);
			break;
		case 300:
			ts.table = "video";
			break;
		case 301:
			ts.table = "video";
			ts.selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1), ts.selection);
			break;
		case 400:
			ts.table = VideoBookmarkTable.VIDEO_BOOKMARK_TABLE;
			break;
		case 401:
			ts.table = VideoBookmarkTable.VIDEO_BOOKMARK_TABLE;
			ts.selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1), ts.selection);
			break;
		case 500:
			ts.table = VideoBasicTable.VIDEO_BASIC_TABLE;
			break;
		case 501:
			ts.table = VideoBasicTable.VIDEO_BASIC_TABLE;
			ts.selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1), ts.selection);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}
	
	/**
	 * Mutable holder: it starts with the caller's selection, and applyUriFilter sets the table and
	 * may extend the selection.
	 */
	private static final class TableSelection {
		public String table;
		public String selection;

		public TableSelection(String selection) {
			this.selection = selection;
		}
	}
	
	/**
	 * Raising DB_VERSION makes onUpgrade drop and recreate every table, which discards all stored
	 * data.
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "browser.db";
		private static final int DB_VERSION = 1;

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL(HistoryTable.CREATE_TABLE_SQL);
			// The downloads and video schemas are written inline here, while the other tables take
			// their SQL from their table classes.
			db.execSQL("CREATE TABLE IF NOT EXISTS downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT,uri TEXT,title TEXT,description TEXT,filename TEXT,mime_type TEXT,status INTEGER,speed INTEGER,finished_time INTEGER,total_size INTEGER,downloaded_size INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS video(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_url TEXT,last_playtime INTEGER,duration INTEGER)");
			db.execSQL(VideoBookmarkTable.CREATE_TABLE_SQL);
			// The unique indexes on vid make a second insert of the same vid fail in both video
			// tables.
			db.execSQL(VideoBookmarkTable.CREATE_INDEX_SQL);
			db.execSQL(VideoBasicTable.CREATE_TABLE_SQL);
			db.execSQL(VideoBasicTable.CREATE_INDEX_SQL);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.execSQL(HistoryTable.DROP_TABLE_SQL);
			db.execSQL("DROP TABLE IF EXISTS downloads");
			db.execSQL("DROP TABLE IF EXISTS video");
			db.execSQL(VideoBookmarkTable.DROP_TABLE_SQL);
			db.execSQL(VideoBasicTable.DROP_TABLE_SQL);

			// Recreates the tables only after all drops, so the new schema starts empty.
			onCreate(db);
		}
	}
}
