/*
 * Saves and loads video basic info by vid through BrowserProvider's video_basic URI, and holds
 * that table's columns and DDL. saveVideoBasic first queries for the vid, then updates the
 * matching row or inserts a new one. loadVideoBasic reads the stored columns back into a
 * VideoBasic. A unique index on vid enforces one row per vid in the database as well.
 */
package com.tencent.qqbrowsertv.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.tencent.qqbrowsertv.video.VideoBasic;

public final class VideoBasicTable implements ProviderColumns {
	
	/**
	 * This is the collection path. Every query, update and insert here goes to the whole table
	 * with a vid selection rather than to an item URI.
	 */
	public static final Uri contentUri = Uri.parse("content://com.tencent.qqbrowsertv.provider.BrowserProvider/video_basic");
	
	/**
	 * Both branches copy the same fields from basic, but only the insert writes vid and
	 * created_date, so created_date keeps the time of the first save.
	 */
	public static void saveVideoBasic(ContentResolver cr, VideoBasic basic) {
		// 先query是否有重复记录。
		long vid = basic.getVid();
		
		Cursor c = cr.query(contentUri, new String[]{VideoBasicTable.COLUMN_VID}, 
				VideoBasicTable.COLUMN_VID+"=?", new String[]{String.valueOf(vid)}, null);
		// Only the row count is used: above zero means the vid is already stored, and the unique
		// index keeps it at one at most.
		int count = c.getCount();
		c.close();
		
		boolean contains = count > 0;
		
		if (contains) {
			long vId = basic.getVid();
			int type = basic.getType();
			int year = basic.getYear();
			int area = basic.getArea();
			String name = basic.getName();
			String picUrl = basic.getPicUrl();
			String brief = basic.getBrief();
			String oneDes = basic.getOneDes();
			// The value from getRunTime is stored in the duration column.
			long duration = basic.getRunTime();
			long updatedDate = basic.getUpdateTime();
			
			ContentValues values = new ContentValues();			
			values.put(VideoBasicTable.COLUMN_TYPE, type);
			values.put(VideoBasicTable.COLUMN_YEAR, year);
			values.put(VideoBasicTable.COLUMN_AREA, area);
			values.put(VideoBasicTable.COLUMN_VIDEO_NAME, name);
			values.put(VideoBasicTable.COLUMN_PIC_URL, picUrl);
			values.put(VideoBasicTable.COLUMN_BRIEF, brief);
			values.put(VideoBasicTable.COLUMN_ONE_DES, oneDes);
			values.put(VideoBasicTable.COLUMN_DURATION, duration);
			values.put(VideoBasicTable.COLUMN_UPDATED_DATE, updatedDate);
			
			
			try {
				// The update is keyed on vid, so it needs no row id. SQLException is caught here,
				// so a failed update ends the save silently.
				cr.update(contentUri, values, VideoBasicTable.COLUMN_VID + "=?", 
						new String[] { String.valueOf(vId) } );
			} catch (SQLException e) {

			}
		} else {
			long vId = basic.getVid();
			int type = basic.getType();
			int year = basic.getYear(); 
			int area = basic.getArea();
			String name = basic.getName();
			String picUrl = basic.getPicUrl();
			String brief = basic.getBrief();
			String oneDes = basic.getOneDes();
			long duration = basic.getRunTime();
			long updatedDate = basic.getUpdateTime();
			
			ContentValues values = new ContentValues();
			values.put(VideoBasicTable.COLUMN_VID, vId);
			values.put(VideoBasicTable.COLUMN_TYPE, type);
			values.put(VideoBasicTable.COLUMN_YEAR, year);
			values.put(VideoBasicTable.COLUMN_AREA, area);
			values.put(VideoBasicTable.COLUMN_VIDEO_NAME, name);
			values.put(VideoBasicTable.COLUMN_PIC_URL, picUrl);
			values.put(VideoBasicTable.COLUMN_BRIEF, brief);
			values.put(VideoBasicTable.COLUMN_ONE_DES, oneDes);
			values.put(VideoBasicTable.COLUMN_DURATION, duration);
			values.put(VideoBasicTable.COLUMN_UPDATED_DATE, updatedDate);
			values.put(VideoBasicTable.COLUMN_CREATED_DATE, System.currentTimeMillis());
			
			
			try {
				// If the insert fails, for example because another save stored the same vid after
				// the query above, the provider throws SQLException; it is caught and no row is
				// added.
				cr.insert(contentUri, values);
			} catch (SQLException e) {

			}
		}
		
	}
	
	/**
	 * Returns null when no row has this vid; otherwise the fields come from the first matching
	 * row.
	 */
	public static VideoBasic loadVideoBasic(ContentResolver cr, long vId) {
		
		VideoBasic basic = null;
		
		Cursor c = cr.query(contentUri, new String[] {
				VideoBasicTable.COLUMN_TYPE,
				VideoBasicTable.COLUMN_YEAR,
				VideoBasicTable.COLUMN_AREA,
				VideoBasicTable.COLUMN_VIDEO_NAME,
				VideoBasicTable.COLUMN_PIC_URL,
				VideoBasicTable.COLUMN_BRIEF,
				VideoBasicTable.COLUMN_ONE_DES,
				VideoBasicTable.COLUMN_DURATION,
				VideoBasicTable.COLUMN_UPDATED_DATE,}, 
				VideoBasicTable.COLUMN_VID + "=?", 
				new String[] { String.valueOf(vId) }, 
				null);
		
		// Cursor indexes follow the projection order, 0 for type through 8 for updated_date, so
		// adding a column means changing both lists.
		if (c.moveToFirst()) {
			basic = new VideoBasic();
			basic.setType(c.getInt(0));
			basic.setYear(c.getInt(1));
			basic.setArea(c.getInt(2));
			basic.setName(c.getString(3));
			basic.setPicUrl(c.getString(4));
			basic.setBrief(c.getString(5));
			basic.setOneDes(c.getString(6));
			basic.setRunTime(c.getInt(7));
			basic.setUpdateTime(c.getLong(8));
		}
		c.close();
		
		return basic;
	}

	
	
	/**
	 * Also used in BrowserProvider's bookmark join, where it is aliased as v.
	 */
	public static final String VIDEO_BASIC_TABLE = "video_basic";  
	
	/**
	 * 视频ID
	 */
	public static final String COLUMN_VID = "vid";  
	
	
	/**
	 * 类型
	 */
	public static final String COLUMN_TYPE = "type"; 
	
	/**
	 * 年份
	 */
	public static final String COLUMN_YEAR = "year";  
	
	/**
	 * 地区
	 */
	public static final String COLUMN_AREA = "area";  
	
	
	/**
	 * 视频名称
	 */
	public static final String COLUMN_VIDEO_NAME = "video_name";  
	
	
	/**
	 * 缩略图URL
	 */
	public static final String COLUMN_PIC_URL = "pic_url";  
	
	
	/**
	 * 摘要
	 */
	public static final String COLUMN_BRIEF = "brief";   
	
	
	/**
	 * 简短描述
	 */
	public static final String COLUMN_ONE_DES = "one_des";  
	
	
	/**
	 * 视频时长
	 */
	public static final String COLUMN_DURATION = "duration";  
	
	
	/**
	 * 视频更新时间戳
	 */
	public static final String COLUMN_UPDATED_DATE = "updated_date";
	
	
	/**
	 * 记录创建时间戳
	 */
	public static final String COLUMN_CREATED_DATE = "created_date";
	  
	
	
	/**
	 * 视频基本信息表
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + VIDEO_BASIC_TABLE + "("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_VID + " INTEGER,"
			+ COLUMN_TYPE + " INTEGER,"
			+ COLUMN_YEAR + " INTEGER,"
			+ COLUMN_AREA + " INTEGER,"
			+ COLUMN_VIDEO_NAME + " TEXT,"
			+ COLUMN_PIC_URL + " TEXT,"
			+ COLUMN_BRIEF + " TEXT,"
			+ COLUMN_ONE_DES + " TEXT,"
			+ COLUMN_DURATION + " INTEGER,"
			+ COLUMN_UPDATED_DATE + " INTEGER,"
			+ COLUMN_CREATED_DATE + " INTEGER"
			+ ")";
	/**
	 * 视频基本信息表索引
	 */
	public static final String CREATE_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS " 
			+ VIDEO_BASIC_TABLE + "_" + COLUMN_VID
			+ " ON " + VIDEO_BASIC_TABLE + "(" + COLUMN_VID + ")";
	
	
	/**
	 * Run by DatabaseHelper.onUpgrade before the table is created again.
	 */
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + VIDEO_BASIC_TABLE;
}
