/*
 * Shared string keys for passing player parameters between components, plus two play-type codes.
 * Each key's value equals its constant's name, so sender and receiver stay in step only by both
 * using these constants rather than retyping strings.
 */
package com.tencent.mtt.engine.video;

public class VideoPlayerParmsKeyValue {
	
	public static final String PLAY_TYPE = "PLAY_TYPE";
	
	public static final String VIDEO_ID = "VIDEO_ID";
	
    public static final String VIDEO_URL = "VIDEO_URL";
	
	public static final String WEB_URL = "WEB_URL";
	
	public static final String WEB_TITLE = "WEB_TITLE";
	
	public static final String VIDEO_NAME = "VIDEO_NAME";
	
	public static final String VIDEO_UA = "VIDEO_UA";
	
	public static final String VIDEO_COOKIE = "VIDEO_COOKIE";
	
	public static final String GUID = "GUID";
	
	public static final String UNBIND = "UNBIND";
	
	public static final String APP_STORAGE_DIR = "APP_STORAGE_DIR";
	
	public static final String CURRENT_ITEM = "CURRENT_ITEM";
	
	public static final String LASTPLAY_TIME = "LASTPLAY_TIME";
	
	public static final String VIDEO_HINT_TEXT = "VIDEO_HINT_TEXT";
	
	public static final String VIDEO_HAS_PRIVOUIS = "VIDEO_HAS_PRIVOUIS";
	
	public static final String VIDEO_HAS_NEXT = "VIDEO_HAS_NEXT";
	
	public static final String VIDEO_HAS_BEEN_FAVORITED = "VIDEO_HAS_BEEN_FAVORITED";
	
	public static final String WONDER_VIDEO_FACTORY_PROVIDER = "WONDER_VIDEO_FACTORY_PROVIDER";
	
	public static final String VIDEO_CACHE_FOLDER_NAME = "VIDEO_CACHE_FOLDER_NAME";
	
	public static final String PUSH_MESSAGE_BIND_DEVICE_CHANGE = "PUSH_MESSAGE_BIND_DEVICE_CHANGE";
	
	public static final String PUSH_MESSAGE_BIND_DEVICE_CHANGE_TYPE = "PUSH_MESSAGE_BIND_DEVICE_CHANGE_TYPE";
	
	public static final String PUSH_MESSAGE_SCREEN_CROSS = "PUSH_MESSAGE_SCREEN_CROSS";
	
	public static final String SCREEN_CROSS_MESSAGE = "SCREEN_CROSS_MESSAGE";	
	
	public static final String SCREEN_CROSS_DEVICE_LIST = "SCREEN_CROSS_DEVICE_LIST";
	
	public static final String VIDEO_INFO = "VIDEO_INFO";
	
	/**
	 * The two play-type codes defined here distinguish network playback (0) from local playback
	 * (1).
	 */
	public  static final int NETWORK_VIDEO_PLAY_TYPE = 0;
	
	public  static final int LOCAL_VIDEO_PLAY_TYPE = 1;
}
