/*
 * Video overlay controller with a top bar, a center title area and a bottom bar holding two
 * alternative bottom styles, played and seeked. applyShowMode picks which style is visible for the
 * drag, playing or paused mode. The progress, time and buffer setters then write only to whichever
 * style is visible, so the mode should be set before values are pushed. onFinishInflate must run
 * before any other method, since it looks up every child view and builds the formatter and the
 * show/hide animations the rest use; hideControls resets the mode to 0.
 */
package com.tencent.qqbrowsertv.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

import java.util.Formatter;
import java.util.Locale;

public class TVVideoControllerView extends RelativeLayout{

	//系统时间
	TextView systemTimeText;
	//顶部栏,包含系统时间
    RelativeLayout topLayout = null;
    //底部播放条(播放样式/拖动样式)
    private RelativeLayout bottomLayout = null;
    //中部结构,文字为影片名
    private RelativeLayout centerLayout = null;
    
    //按钮回调接口,由使用者传入一个实现了此接口的对象
    public interface ControllerButtonListener {
        /**
         * Callbacks for the played-style bar's buttons; the shown click listeners for play/pause,
         * next and share skip the call when no listener has been set.
         */
        void onFullScreen();
        void onNextEpisode();
        void onPlayPause();
        void onShare();
    }
    /**
     * Receives seek bar progress from the touch listeners of either bottom style;
     * setOnTouchSeekBarListener installs one instance on both.
     */
    public interface SeekBarListener {
        void onSeek(int progress);
    }

    public TVVideoControllerView(Context context) {
        super(context);
    }

    
    public TVVideoControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
public TVVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Buffer that formatter writes into; formatTime clears and reuses it on every call instead of
     * allocating a new one.
     */
    StringBuilder timeBuilder ;
    Formatter formatter ;
    
    private TVControllerPlayedStyleBottom playedBottom;
    private TVControllerSeekedStyleBottom seekedBottom;
    private TextView waitText;
    @Override
    protected void onFinishInflate() {
        topLayout = (RelativeLayout)findViewById(R.id.tv_rl_top);
        centerLayout = (RelativeLayout)findViewById(R.id.tv_rl_center);
        bottomLayout = (RelativeLayout)findViewById(R.id.tv_rl_bottom);
        playedBottom = (TVControllerPlayedStyleBottom)bottomLayout.findViewById(R.id.played_bottom);
        seekedBottom = (TVControllerSeekedStyleBottom)bottomLayout.findViewById(R.id.seeked_bottom);
        systemTimeText = (TextView)topLayout.findViewById(R.id.sys_time);
        waitText = (TextView)centerLayout.findViewById(R.id.pb_wait_text);
        
        
        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());

        // Each animation set is built only when still null, so a second inflate keeps the existing
        // sets; all four run for 300 ms.
        if(showTopAnimation == null){
        	showTopAnimation = new AnimationSet(false);
        	Animation alpha = new AlphaAnimation(0.0f,1.0f);
        	// The top bar fades in while sliding from one own height above its place down into it.
        	Animation tran1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
    				Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f	);
        	showTopAnimation.addAnimation(alpha);
        	showTopAnimation.addAnimation(tran1);
        	showTopAnimation.setDuration(300);
        	
        }
        if(hideTopAnimation == null){
        	hideTopAnimation = new AnimationSet(false);
        	Animation alpha = new AlphaAnimation(1.0f,0.0f);
        	// Reverse of the show animation: the top bar fades out while sliding up by its own
        	// height.
        	Animation tran1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
    				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
        	hideTopAnimation.addAnimation(alpha);
        	hideTopAnimation.addAnimation(tran1);
        	hideTopAnimation.setDuration(300);
        	
        }
        
        if(showBottomAnimation == null){
        	showBottomAnimation = new AnimationSet(false);
        	Animation alpha = new AlphaAnimation(0.0f,1.0f);
        	// The bottom bar fades in while rising from one own height below its place.
        	Animation tran1 = new TranslateAnimation(Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
    				Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f	);
        	showBottomAnimation.addAnimation(alpha);
        	showBottomAnimation.addAnimation(tran1);
        	showBottomAnimation.setDuration(300);
        	
        }
        if(hideBottomAnimation == null){
        	hideBottomAnimation = new AnimationSet(false);
        	Animation alpha = new AlphaAnimation(1.0f,0.0f);
        	Animation tran1 = new TranslateAnimation(Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
    				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
        	tran1.setStartTime(3000);
        	hideBottomAnimation.addAnimation(alpha);
        	hideBottomAnimation.addAnimation(tran1);
        	hideBottomAnimation.setDuration(300);
        	
        }
        
        clockUpdater = new ClockUpdater(this);
        super.onFinishInflate();
       
    }


    /**
     * Only the played-style bar gets the button listener; the seeked-style bar receives none here.
     */
    public void setVideoControllerButtonListener(ControllerButtonListener buttonListener2) {
        playedBottom.setVideoControllerButtonListener(buttonListener2);
        
    }
    private AnimationSet showTopAnimation;
    private AnimationSet hideTopAnimation;
    private  AnimationSet showBottomAnimation;
    private AnimationSet hideBottomAnimation;
    
    
    /**
     * Shows the bottom bar with its slide-in animation if it is not already visible, then arranges
     * the children for the requested mode. Any mode other than 1, 2 or 3 is stored as is without
     * touching the children, so applyShowMode(0) leaves the bar visible while getShowMode returns
     * 0.
     */
    public final void applyShowMode(int nextMode){ 
    	if(bottomLayout.getVisibility() != View.VISIBLE){
    		bottomLayout.setAnimation(showBottomAnimation);
    		showBottomAnimation.start();
    		bottomLayout.setVisibility(View.VISIBLE);
    	}
    	switch (nextMode) {
		case 1:			//拖动进度
			if(centerLayout.getVisibility() == View.VISIBLE){
				centerLayout.setVisibility(View.INVISIBLE);
			}
			if(seekedBottom.getVisibility() != View.VISIBLE){
				seekedBottom.setVisibility(View.VISIBLE);
			}
			// GONE rather than INVISIBLE, so the hidden bottom style takes no layout space; the
			// same holds for the other modes.
			if(playedBottom.getVisibility() == View.VISIBLE){
				playedBottom.setVisibility(View.GONE);
			}
			showMode = 1;
			break;
		case 2:		//播放中
			if(centerLayout.getVisibility() == View.VISIBLE){
				centerLayout.setVisibility(View.INVISIBLE);
			}
			if(playedBottom.getVisibility() != View.VISIBLE){
				playedBottom.setVisibility(View.VISIBLE);
			}
			if(seekedBottom.getVisibility() == View.VISIBLE){
				seekedBottom.setVisibility(View.GONE);
			}
			// Focus goes to the play button, and its icon shows what a press will do next: pause
			// while playing.
			playedBottom.requestPlayFocus();
			playedBottom.setPlayBtnImageDrawable(getResources().getDrawable(R.drawable.video_pause_button_style));
			showMode = 2;
			break;
		case 3:			//暂停中
			if(centerLayout.getVisibility() != View.VISIBLE){
				centerLayout.setVisibility(View.VISIBLE);
			}
			if(playedBottom.getVisibility() != View.VISIBLE){
				playedBottom.setVisibility(View.VISIBLE);
			}
			if(seekedBottom.getVisibility() == View.VISIBLE){
				seekedBottom.setVisibility(View.GONE);
			}
			playedBottom.requestPlayFocus();
			// Paused: the center title is shown and the icon switches to play.
			playedBottom.setPlayBtnImageDrawable(getResources().getDrawable(R.drawable.video_play_button_style));
			showMode = 3;
			break;
		default:
			showMode = nextMode;
			break;
		}
       
    }
  
    /**
     * Reads from whichever bottom style is visible, preferring the played style, and returns 0
     * when neither is; getMax follows the same rule.
     */
    public int getProgress(){
    	if(playedBottom.getVisibility() == View.VISIBLE){
    		return playedBottom.getProgress();
    	}else if(seekedBottom.getVisibility() == View.VISIBLE){
    		return seekedBottom.getProgress();
    	}else {
    		return 0;
    	}
    	
    }
    
    public int getMax(){
    	if(playedBottom.getVisibility() == View.VISIBLE){
    		return playedBottom.getMax();
    	}else if(seekedBottom.getVisibility() == View.VISIBLE){
    		return seekedBottom.getMax();
    	}else {
    		return 0;
    	}
    	
    }
    Runnable clockUpdater = null;
    Handler handler = new Handler();
    
    /**
     * Position and duration are in milliseconds; for example 65000 and 3725000 become 00:01:05 and
     * 01:02:05. The played style takes both strings in one call, the seeked style through two
     * setters, and nothing is written when neither is visible.
     */
    public final void updateTime(long position , long duration){
    	String time = formatTime((int)position);
    	String totol = formatTime((int)duration);
    	if(playedBottom.getVisibility() == View.VISIBLE){
    		playedBottom.setTimeText(time,totol);
    	}else if(seekedBottom.getVisibility() == View.VISIBLE){
    		seekedBottom.setVideoPosition(time);
    		seekedBottom.setVideoDuration(totol);
    	}
    }
    /**
     * Writes only to the visible bottom style, so a value pushed before applyShowMode shows a
     * style is dropped; setBufferProgress follows the same rule.
     */
    public final void setPlayProgress(int progress){
    	
    	if(playedBottom.getVisibility() == View.VISIBLE){
    		playedBottom.setProgress(progress);
    	}else if(seekedBottom.getVisibility() == View.VISIBLE){
    		seekedBottom.setProgress(progress);
    	}
    }
    
    public final void setBufferProgress(int secondaryProgress){
    	if(playedBottom.getVisibility() == View.VISIBLE){
    		playedBottom.setSecondaryProgress(secondaryProgress);
    	}else if(seekedBottom.getVisibility() == View.VISIBLE){
    		seekedBottom.setSecondaryProgress(secondaryProgress);
    	}
    }
    /**
     * The bottom bar is animated out only when fadeOut is false; with true it keeps its current
     * visibility. In either case the center title is hidden and the mode is reset to 0.
     */
    public final void hideControls(boolean fadeOut) {
    	if(bottomLayout.getVisibility() == View.VISIBLE && !fadeOut){
    		bottomLayout.setAnimation(hideBottomAnimation);
    		hideBottomAnimation.start();
    		bottomLayout.setVisibility(View.INVISIBLE);
    	}
    	if(centerLayout.getVisibility() == View.VISIBLE){
    		centerLayout.setVisibility(View.INVISIBLE);
    	}
        showMode = 0;
    }
    //0:隐藏,1:拖动进度,2:播放中,3:暂停中
    private int showMode = 0;
    public int getShowMode(){
    	return showMode;
    }

    /**
     * The title goes to the center area, which applyShowMode shows only in paused mode 3; a null
     * title throws on trim.
     */
    public void setVideoTitle(String title){
    	waitText.setText(title.trim());
    }

    /**
     * Splits milliseconds with integer division: 3725000 ms gives 3725 s, leaving 5 s and 62 min,
     * which becomes 1 h 2 min and so 01:02:05. Hours do not wrap at 24 and widen past two digits,
     * and negative input yields negative fields.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        int hours = 0;
        hours = minutes / 60;
        minutes = minutes % 60;
        // The formatter appends to timeBuilder, so clearing it first keeps earlier results from
        // prefixing this one.
        timeBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();

    }

	/**
	 * Passes the state to handleKeyDown only while the played style is visible; in the other modes
	 * the call is ignored.
	 */
	public final  void setPlayedBottomState(int state){
		if(playedBottom.getVisibility() == View.VISIBLE){
			playedBottom.handleKeyDown(state);
		}
	}

	public void setNextEpisodeVisibility(int btnNextEpisode) {
		playedBottom.setNextBtnVisibility(btnNextEpisode);
	}

	/**
	 * Both bottom styles share the one listener, so onSeek fires from whichever style is touched.
	 */
	public void setOnTouchSeekBarListener(SeekBarListener l){
		playedBottom.setOnTouchSeekBarListener(l);
		seekedBottom.setOnTouchSeekBarListener(l);
		
	}

}
