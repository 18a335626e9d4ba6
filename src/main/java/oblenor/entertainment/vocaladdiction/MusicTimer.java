/*
 * TimerTask that, once Start is called, posts a UI-thread update on every run. The update moves
 * the seek bar to the music's current position and calls the activity's MusicOver when that
 * position is within 1000 of the length, or at once when no music was given. Stop only clears the
 * flag. The activity must be a VAActivity for those calls to work.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.TimerTask;

public class MusicTimer extends TimerTask 
{	
	Activity mActivity;
	SeekBar mSeekBar;
	TextView mTimerText;
	AKMusic mMusic;
	
	long mStartTime = 0;
	long mCurrentTime = 0;
	long mElapsedTime = 0;
	
	boolean mRunning = false;		
	
	public MusicTimer(Activity Act, SeekBar Bar, AKMusic Music)
	{
		mActivity = Act;
		mSeekBar = Bar;
		mMusic = Music;

		if(mMusic != null)
		{
			mSeekBar.setMax(mMusic.GetLength());
		}
	}
	
	public void Start()
	{
		mRunning = true;
	}
	
	@Override
	public void run() 
	{
		if(mRunning)
		{
			mCurrentTime = System.nanoTime() / 1000000;
			
			if(mSeekBar != null)
			{
				mActivity.runOnUiThread(new Runnable(){
					public void run(){
						int length = 0;
						int cur = 0;
						if(mMusic != null)
						{
							length = mMusic.GetLength();
							cur = mMusic.GetCurrentPosition();		
							
							mSeekBar.setProgress(cur);
							
							//Treat the song as finished within its last second
							if(cur >= length-1000)
							{
								((VAActivity)mActivity).MusicOver();
							}
						}
						else
						{
							((VAActivity)mActivity).MusicOver();
						}												
					}
				});
			}
		}
	}
	
	public void Stop()
	{
		mRunning = false;
	}
}
