/*
 * Provides a drawing surface that ignores touch input and only shows the elapsed time from its
 * latest Update call as text on a white background.
 */
package oblenor.entertainment.vocaladdiction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class BalloonSurface extends SurfacePanel
{
	long mElapsedTime;
	boolean mFinished;
	Rect mScreenRect;
	Paint mPaint;
	

	public BalloonSurface(Context context) 
	{
		super(context);
	}

	public BalloonSurface(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public BalloonSurface(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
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

	/**
	 * Only stores the value; nothing moves or animates, so Draw shows whatever this last received.
	 */
	@Override
	public void Update(long ElapsedTime) 
	{
		mElapsedTime = ElapsedTime;
	}

	@Override
	public void Draw(Canvas canvas) 
	{
		canvas.drawColor(Color.WHITE);
		// Drawn at pixel 400,400 with a default Paint, so the text uses the default colour and
		// size.
		canvas.drawText("ElapsedTime = " + mElapsedTime, 400, 400, new Paint());
	}
}
