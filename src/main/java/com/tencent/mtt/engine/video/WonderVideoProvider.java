/*
 * Provider hook whose defaults do nothing and return null, so a subclass overrides them to supply
 * a VideoViewClient and IMediaController and to react to activity destruction.
 */
package com.tencent.mtt.engine.video;

import android.content.Context;

public abstract class WonderVideoProvider {
	
	public void onActivityDestroy(Context context){
		
	};
	
	public VideoViewClient createVideoViewClient(Context context){
		return null;
	};
	
	public IMediaController createMediaController(Context context){
		return null;
	};

	
}
