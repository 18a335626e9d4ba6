/*
 * Shows the bitmap of a CDG reader scaled to the screen, and drives the reader from the surface's
 * update loop. LoadCDG must come first, because HookMusicFile and SeekTo call the reader directly.
 * The reader is advanced only after HookMusicFile has given it music, since its timing comes from
 * the music position. Touch input is ignored.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

public class CDGSurface extends SurfacePanel
{
	long mElapsedTime;
	boolean mFinished;
	Rect mViewRect = new Rect(0,0,1280,720);
	
	/**
	 * Source area of the 300 by 216 bitmap; its height of 210 leaves the bottom six rows off
	 * screen.
	 */
	Rect mCDGRect = new Rect(0,0,300,210);
	Paint mPaint;
	
	private CDGReader mReader;
	
	public CDGSurface(Context context) 
	{
		super(context);
	}

	/**
	 * Copies the rectangle, but Update replaces it with mScreenSize each time the reader runs.
	 */
	public void UpdateScreenSize( Rect ViewRect)
	{
		mViewRect = new Rect(ViewRect);
	}

	public CDGSurface(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public CDGSurface(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);		
	}
	
	/**
	 * Creates the reader and starts it; Update runs it only once HookMusicFile has given it music.
	 */
	public void LoadCDG( Activity Act, String Filename)
	{
		mReader = new CDGReader( Act, Filename);
		mReader.Play();		
	}

	@Override
	public void FingerDown(int FingerX, int FingerY, int FingerID) 
	{
		
	}

	@Override
	public void FingerMove(int FingerX, int FingerY, int FingerID) 
	{
		
	}

	@Override
	public void FingerUp(int FingerX, int FingerY, int FingerID) 
	{
		
	}

	@Override
	public void Update(long ElapsedTime) 
	{
		mElapsedTime = ElapsedTime;
		// Without music the reader is never run, so the bitmap keeps whatever LoadCDG and Reset
		// left in it.
		if( mReader != null && mReader.mMusic != null)
		{
			//CDG Renders at 300 x 216 Pixels
			//The bitmap is scaled onto the whole screen rectangle when drawn.
			mViewRect = mScreenSize;
			mReader.run( mElapsedTime );
		}
	}

	@Override
	public void Draw(Canvas canvas) 
	{
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		if( mReader != null)
		{
			
			// The source rectangle is stretched to the whole view rectangle, so the CD+G pixels
			// are scaled to the screen's aspect ratio.
			canvas.drawBitmap(mReader.getBitmap(), mCDGRect, mViewRect, null);
		}
		boolean stats = false;
		if( stats)
		{
			canvas.drawRect(0,0, 300,400,p);
			p.setColor(Color.BLACK);
			canvas.drawText("Total ETime: " + (mReader.mLastElapsed ), 10, 100, new Paint() );
			canvas.drawText("Music Time: " + (mReader.mMusic.GetCurrentPosition()), 10, 150, new Paint() );
			canvas.drawText("Loops: " + (mReader.mLoops), 10, 200, new Paint() );
			canvas.drawText("Total Packets: " + mReader.packetCount, 10, 250, new Paint() );
			canvas.drawText("Times 300 a second: " + (mReader.packetCount * 300), 10, 300, new Paint() );
		}
	}
	
	public void SeekTo( Activity Act, int ProgressChanged, ProgressDialog dialog)
	{
		mReader.SeekTo( Act, ProgressChanged, dialog);
	}
	
	public void HookMusicFile( AKMusic Music)
	{
		//Send Mp3 to CDG Reader, and CDG reader will follow its position.
		Log.d("CDGSurface", "HookMusicFile");
		// Resetting first clears the picture and rewinds the file, so decoding follows the new
		// music from its start.
		mReader.Reset();
		mReader.HookMusicFile( Music );
	}
}
