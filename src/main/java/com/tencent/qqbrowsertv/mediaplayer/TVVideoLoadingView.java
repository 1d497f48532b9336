/*
 * Loading screen with a progress bar, title and speed text, whose bar follows a simulated time
 * schedule rather than real data. startLoading resets the counters and posts progressRunnable;
 * updateProgress raises percent according to the current phase and reposts it with a delay per
 * phase, stopping once the bar would reach 100. setLoadingText must be called before the first
 * tick runs: it sets state to 1, and both updateProgress and setVideoLoadingPercentText do nothing
 * otherwise. A tick that finds another state posts nothing, which ends the cycle. stopLoading
 * cancels pending ticks and the delayed message on handler.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

/**
 * Simulated loading bar. It advances through phases on ticks posted to progressHandler and caps displayed
 * progress below 100 until a real signal arrives.
 */
public class TVVideoLoadingView  extends  RelativeLayout{

	private  SelfProgressBar  loadingBar;			//显示为进度条
	private  int  percent = 10;		//默认为10
	private TextView  waitText;				//标题
	private TextView speedText;		//显示为网速状态
	
    private Runnable progressRunnable = null;
    private  Handler progressHandler = new Handler();
    /**
     * Gate for updateProgress and setVideoLoadingPercentText: only the value 1 lets them act, and
     * setLoadingText is what sets it.
     */
    int state = -1;
    /**
     * Percent gained per millisecond of elapsed; startLoading sets it to 0.08, and each 80 signal
     * multiplies it.
     */
    private float step = 0.05f;
    /**
     * Beyond the listed ranges, 5 is the sped-up run after an 80 signal, 6 is entered at 99 in
     * phase 4, and 7 is entered once phase 5 reaches 100. No case handles 6 or 7, so ticking stops
     * there.
     */
    private byte phase = 0; // 0,10~40;1,40~50;2,50~70;3,70~90;4,90~100
    private long startTime;
    /**
     * Simulated time in ms, the sum of per-tick gaps each capped at 40 ms; phases 0, 2 and 5 turn
     * it into percent as elapsed times step.
     */
    private long elapsed = 0l; 
    private boolean loading = false;
    
    public TVVideoLoadingView(Context context) {
        super(context);
    }
    
    	public TVVideoLoadingView(Context context, AttributeSet attrs, int defStyle) {
    		super(context, attrs, defStyle);
    	}
    	
    	public TVVideoLoadingView(Context context, AttributeSet attrs) {
    		super(context, attrs);
    	}
    	
    	@Override
		protected void onFinishInflate() {
    		loadingBar = (SelfProgressBar)findViewById(R.id.pd_loading);
    		waitText = (TextView)findViewById(R.id.pb_wait_text);
    		speedText = (TextView)findViewById(R.id.pb_speed_text);
    		progressRunnable = new LoadingViewTask(this);
    		super.onFinishInflate();
    	}
    	
    	/**
    	 * Clamps only from above; a negative value passes through unchanged.
    	 */
    	public void setPercent(int percent){
    		if(percent > 100){
    			percent = 100;
    		}
    		this.percent = percent;
    		loadingBar.setLoadingPercent(percent);
    	}

		/**
		 * A repeat call while already loading only shows the bar again; the listener and counters
		 * keep their values.
		 */
		public final void startLoading(LoadingListener listener) {
			loadingBar.setVisibility(View.VISIBLE);
			if(!loading){
				this.listener = listener;
				loading = true;
				percent = 0;
			    phase = 0;
			    startTime = System.currentTimeMillis();
			    step = 0.08f;
			    elapsed = 0l;
				progressHandler.post(progressRunnable);
			}
			
		}

		/**
		 * state is left unchanged, so a later startLoading resumes ticking without another
		 * setLoadingText.
		 */
		public final void stopLoading() {
			loading = false;
			loadingBar.setVisibility(View.INVISIBLE);
			progressHandler.removeCallbacks(progressRunnable);
			handler.removeMessages(1);
			percent = 10;
		}
		
		/**
		 * An incoming 80 acts as a signal, not a value: step is multiplied (by 8 below 50, 7 below
		 * 70, 6 below 90, 5 otherwise) and phase 5 is restarted at once. For example, at percent
		 * 45 with step 0.08 and elapsed near 600, step becomes 0.64 and the next tick computes
		 * 384, so the bar is set to 100. Any other value only moves the bar forward.
		 */
		public void setVideoLoadingPercentText(int newPercent) {
	    	if (newPercent > 100){
	    		newPercent = 100;
	    	}
	    	if (state == 1){
    			if (percent >= 90 && newPercent == 80) {
    				step *= 5;
    				phase = 5;
					progressHandler.removeCallbacks(progressRunnable);
    				progressHandler.post(progressRunnable);
    			} else if (newPercent == 80) {
    				if(percent < 50){
    					step *= 8;
    				}else if(percent < 70){
    					step *= 7;
    				}else if(percent < 90){
    					step *= 6;
    				}else{
    					step *= 5;
    				}
    				phase = 5;
					progressHandler.removeCallbacks(progressRunnable);
    				progressHandler.post(progressRunnable);
    			} else if (newPercent > percent) {
    				setPercent(newPercent);
    			}
    		}
		}

		/**
		 * Setting state to 1 here is what enables the simulated progress and the percent signals.
		 */
		public final void setLoadingText(String text) {
			state = 1;
			if(state == 4){
	    		loadingBar.setLoadingPercent(0);
				
			}
			waitText.setText(text.trim());
		}

		public void setSpeedText(String str) {
			speedText.setText(str.trim());
		}

		protected final void updateProgress() {
			if(state == 1){
				long nowTime = System.currentTimeMillis();
				long deltaTime = nowTime - startTime;
				// Caps each tick's share at 40 ms, so a long stall between ticks advances the
				// simulation by at most that much. With step 0.08, phase 0 gains about 3 points
				// per tick and passes 40 after about 13 ticks of 160 ms.
				if(deltaTime > 40) {
					deltaTime = 40;
				}
				elapsed += deltaTime;
				switch(phase){
				case 0:
					startTime = nowTime;
					int percent = (int)(elapsed * step);
					if(this.percent < percent){
						this.percent = percent;
					}
					if(this.percent >= 40 && phase != 5){
						phase = 1;
					}
					if(this.percent < 100 ){
						loadingBar.setLoadingPercent(this.percent);
						progressHandler.removeCallbacks(progressRunnable);
		    			progressHandler.postDelayed(progressRunnable, 16 * 10);
					}
					break;
				case 1:
					startTime = nowTime;
					// Phases 1 and 3 subtract part of the last gap, so their computed value runs a
					// little below elapsed times step; since percent only rises, they lag
					// slightly.
					percent = (int)((elapsed - 0.4 * deltaTime) * step);
					if(this.percent < percent){
						this.percent = percent;
					}
					if(this.percent >= 50 && phase != 5){
						phase = 2;
					}
					if(this.percent < 100 ){
						loadingBar.setLoadingPercent(this.percent);
						progressHandler.removeCallbacks(progressRunnable);
						progressHandler.postDelayed(progressRunnable, 16 * 10);
					}
					break;
				case 2:
					startTime = nowTime;
					percent = (int)(elapsed * step);
					if(this.percent < percent){
						this.percent = percent;
					}
					if(this.percent >= 70 && phase != 5){
						phase = 3;
					}
					if(this.percent < 100 ){
						loadingBar.setLoadingPercent(this.percent);
						progressHandler.removeCallbacks(progressRunnable);
						progressHandler.postDelayed(progressRunnable, 16 * 20);
					}
					break;
				case 3:
					startTime = nowTime;
					percent = (int)((elapsed - 0.5 * deltaTime) * step);
					if(this.percent < percent){
						this.percent = percent;
					}
					// Reaching 90 pins the value to exactly 90 before phase 4 takes over.
					if(this.percent >= 90 && phase != 5){
						phase = 4;
						this.percent = 90;
					}
					if(this.percent < 100 ){
						loadingBar.setLoadingPercent(this.percent);
						progressHandler.removeCallbacks(progressRunnable);
						progressHandler.postDelayed(progressRunnable, 16 * 40);
					}
					break;
				// Phase 4 ignores elapsed and adds one point per 1 s tick, so 90 to 99 takes about
				// 9 s. At 99 it moves to phase 6 and sends message 1 to handler after 10 s.
				case 4:
					this.percent++;
					startTime = nowTime;
					if(this.percent >= 99 && phase != 5 && phase != 6){
						phase = 6;
						handler.sendEmptyMessageDelayed(1, 10000);
					}
					if(this.percent < 100 ){
						loadingBar.setLoadingPercent(this.percent);
						progressHandler.removeCallbacks(progressRunnable);
						progressHandler.postDelayed(progressRunnable, 1000L);
					}
					break;
				case 5:
					startTime = nowTime;
					percent = (int)( elapsed * step);
					if(this.percent < percent){
						this.percent = percent;
					}
					if(this.percent < 100 ){
						loadingBar.setLoadingPercent(this.percent);
						progressHandler.removeCallbacks(progressRunnable);
						progressHandler.postDelayed(progressRunnable, 320 / 2);
					}else{
						phase = 7;
						loadingBar.setLoadingPercent(100);
					}
				}
			}
		}
		/**
		 * Receives the message 1 sent from phase 4, which stopLoading removes if it is still
		 * pending.
		 */
		protected Handler handler = new Handler(new LoadingViewHandler(this));
		LoadingListener listener = null;
		public interface LoadingListener{
	    	void onLoadComplete();
	    }

		public final void hideSpeedText() {
			speedText.setVisibility(View.INVISIBLE);
		}
}
