/*
 * Static helpers that read the system brightness setting, set and read one window's brightness on
 * a 0–255 scale, and write the last window value back to the system setting. setWindowBrightness
 * records its value in shared static state that saveScreenBrightness later persists, so saving has
 * an effect only after a set call with a value from 50 to 255.
 */
package com.tencent.mtt.engine.video;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.video.WonderPlayerManager;

public abstract class ScreenBrightnessManager {
	public static final int MAX_BRIGHTNESS_VALUE = 255;
	public static final int MIN_BRIGHTNESS_VALUE = 50;
	
	/**
	 * -1 means no window brightness has been set yet; it lies outside 50..255, so
	 * saveScreenBrightness does nothing until setWindowBrightness runs.
	 */
	private static int mCurBrightness = -1;
	private static final String TAG = "ScreenBrightnessManager";
		
	public static int getScreenBrightness(){
		int brightness = 0;
		ContentResolver cr = WonderPlayerManager.getInstance().getContext().getContentResolver();
        try {
        // If the setting is missing, the exception is logged and 0 is returned.
        brightness = Settings.System.getInt(cr, "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
        	Logger.log(TAG, "SettingNotFoundException = " + e.getMessage());
        }
        return brightness;
	}
	
	public static void saveScreenBrightness(){
		try{
			if(mCurBrightness >= MIN_BRIGHTNESS_VALUE && mCurBrightness <= MAX_BRIGHTNESS_VALUE){		
				ContentResolver resolver = WonderPlayerManager.getInstance().getContext().getContentResolver();
				// Writing a system setting can throw, for example a SecurityException without
				// permission to write settings; the broad catch logs and swallows it.
				Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, mCurBrightness);
				
			}
        }catch (Exception e) {
        	Logger.log(TAG, "Exception = " + e.getMessage());
        }
	}
	
	public static void setWindowBrightness(Window window, int value)
	{
		mCurBrightness = value;
		
		WindowManager.LayoutParams winParams = window.getAttributes();
		// Maps 0..255 onto the window's 0.0..1.0 scale: 128 becomes 128/255 ≈ 0.502.
		winParams.screenBrightness = value / (float)MAX_BRIGHTNESS_VALUE;
		window.setAttributes(winParams);
	}
	public static int getWindowBrightness(Window window){
		WindowManager.LayoutParams winParams = window.getAttributes();
		// Inverse of setWindowBrightness with truncation: 0.502 × 255 = 128.0 gives 128. A window
		// that never overrode brightness has screenBrightness -1.0f, which yields -255.
		return (int)(winParams.screenBrightness * (float)MAX_BRIGHTNESS_VALUE);
	}
}
