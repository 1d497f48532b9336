/*
 * Action strings for launching the player alone or launching it and starting playback.
 */
package com.tencent.mtt.engine.video;

public class VideoPlayerAction {
	public  static final String LAUNCH = "wonderplayer24.TV.LAUNCH";
	public  static final String LAUNCHANDPLAY = "wonderplayer24.TV.LAUNCHANDPLAY";
}
