package oblenor.entertainment.vocaladdiction;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.util.TimerTask;

/**
 * Timer task that slides out and hides the seek bar's parent panel once the wait time has run out.
 */
public class FadeTimer extends TimerTask 
{	
	VAActivity mActivity;
	SeekBar mFadeSeekBar;
	ImageButton mFadePlayButton;
	ImageButton mFadeStopButton;
	
	long mLastTime = 0;
	long mCurrentTime = 0;
	long mElapsedTime = 0;
	/**
	 * Countdown in milliseconds; each run subtracts the time since the previous run.
	 */
	long mWaitTime = 5000; //Wait 5 seconds
	boolean mRunning = false;		

	public FadeTimer(VAActivity Act, SeekBar Bar, ImageButton Play, ImageButton Stop)
	{
		mActivity = Act;
		mFadeSeekBar = Bar;
		mFadePlayButton = Play;
		mFadeStopButton = Stop;
	}
			
	public void Start()
	{
		mRunning = true;
		// Milliseconds from a monotonic clock, so wall-clock changes do not affect the countdown.
		mLastTime = System.nanoTime() / 1000000;
	}
	
	@Override
	public void run() 
	{
		if(mRunning)
		{
			mCurrentTime = System.nanoTime() / 1000000;
			mElapsedTime = mCurrentTime - mLastTime;
	        mLastTime = mCurrentTime;
	        	        			
			mWaitTime -= mElapsedTime;			
			// The panel hides on the first tick after the wait passes zero, then the timer stops
			// itself until the next Start.
			if(mWaitTime < 0)
			{
				//Hide the dynamic buttons for music control when users is in media tab
				//Collapse the parent information as well so buttons can display
				mActivity.runOnUiThread(new Runnable(){
					public void run(){
						View parent = (View) mFadeSeekBar.getParent();		
						parent.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom));
						parent.setVisibility(View.INVISIBLE);					
						// so that the next tap on the player shows the controls again
						mActivity.SetControlView(false);
					}
				});
				mRunning = false;
			}				
		}
	}
	
	public void ResetMilliseconds(long milliseconds)
	{
		//Reset the time in milliseconds to wait before hiding the play song buttons
		mWaitTime = milliseconds;
		Start();		
	}
	
	public void Stop()
	{
		mRunning = false;
	}
}
