/*
 * Abstract SurfaceView that runs a drawing loop while its surface exists and turns raw touch
 * events into FingerDown, FingerMove and FingerUp calls for subclasses. Each constructor registers
 * the panel as its holder's callback. surfaceCreated starts a ThreadSurfaceView that repeatedly
 * calls Update with elapsed milliseconds and then Draw; surfaceDestroyed stops that thread and
 * waits for it, so no frame is drawn after the surface is gone. surfaceChanged keeps the current
 * surface size in mScreenSize.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class SurfacePanel extends SurfaceView implements SurfaceHolder.Callback 
{  
	/**
	 * Stays 0 by 0 until the first surfaceChanged call.
	 */
	public Rect mScreenSize = new Rect(0, 0, 0, 0);
	protected Context mContext; 	
    private  ThreadSurfaceView mThread;
    
    public SurfacePanel(Context context) {
        super(context);
        
        mContext = context;
        // adding the callback (this) to the surface holder to intercept events
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }
   
    public SurfacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
     
        mContext = context;
        
        // adding the callback (this) to the surface holder to intercept events
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
     }
   
     public SurfacePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mContext = context;
        
        // adding the callback (this) to the surface holder to intercept events
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
     }
     
     public void SetActivity(Activity Act)
     {
    	 mActivity = Act;
     }
		 
     Activity mActivity;

    
    public abstract void Draw(Canvas canvas);
    public abstract void Update(long elapsedTime);
    
    public void surfaceChanged(SurfaceHolder Holder, int format, int width, int height)
    {
    	mScreenSize = new Rect(0, 0, width, height);
    }

    // implements methods in the Surfaceview.Callback
    public void surfaceCreated(SurfaceHolder Holder) 
    {
        // create the game loop thread
        mThread = new ThreadSurfaceView(Holder, mContext, this);
        
        // The thread's flag starts false, so it must be set before start or the loop would exit at
        // once.
        mThread.setRunning(true);
        mThread.start(); 
    }

    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	boolean retry = true;        
        // Clearing the flag first lets the loop end so join can return; join is retried until the
        // thread has finished.
        mThread.setRunning(false);
        
        while (retry) 
        {
            try {
                mThread.join();
                retry = false;
            } catch (Exception e) 
            {
                Log.v("Exception Occured", e.getMessage());
            }
        }
        
    }

	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        // Masking drops the pointer index bits, leaving the plain action such as
        // ACTION_POINTER_DOWN.
        final int actionCode = action & MotionEvent.ACTION_MASK;
        
    	// The coordinate arrays are indexed by pointer ID, and the ID array by pointer index.
    	int[] fingerX = new int[11];
        int[] fingerY = new int[11];
        int[] fingerID = new int[11];
    	
        int numberOfFingers = event.getPointerCount();   		
  	
        for (int i = 0; i < numberOfFingers; i++)
        {
        	// save each pointer state
        	Log.d("Pointer", "Pointer " + (i+1) + ": x=" + event.getX(i) + " y = " + event.getY(i));
            
            fingerID[i] = event.getPointerId(i);
            // Only pointers with ID 0 or 1 have their coordinates stored; any other ID leaves its
            // slot at 0, so it is reported at (0, 0).
            if(i <= numberOfFingers && fingerID[i] <= 1)
            {
                fingerX[fingerID[i]] = (int)event.getX(i);
                fingerY[fingerID[i]] = (int)event.getY(i);
            }
        }
        
        switch (actionCode) 
        {
        case MotionEvent.ACTION_DOWN:	
        	// fingerID[0] is the ID of the pointer at index 0, which for ACTION_DOWN is the only
        	// pointer.
        	FingerDown(fingerX[fingerID[0]], fingerY[fingerID[0]], fingerID[0]);        	
        	break;
        case MotionEvent.ACTION_UP:
        	FingerUp(fingerX[fingerID[0]], fingerY[fingerID[0]], fingerID[0]);        	
        	break;
        case MotionEvent.ACTION_MOVE:
        	FingerMove(fingerX[fingerID[0]], fingerY[fingerID[0]], fingerID[0]);        	
        	
        	if(numberOfFingers >= 2)
            {
            	for(int i = 0; i < numberOfFingers; i++)
                {
                	FingerMove(fingerX[fingerID[i]], fingerY[fingerID[i]], fingerID[i]);
                }
            }
        	
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
        	// The shift gives the pointer index of the event; its ID is compared.
        	final int SecondFingerDownID = event.getPointerId(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        	
        	// Whichever of the first two pointers has the ID that just went down gets FingerDown,
        	// and the other gets FingerMove.
        	if(fingerID[0] == SecondFingerDownID)
        	{
        		FingerDown(fingerX[0], fingerY[0], fingerID[0]);        		
        		FingerMove(fingerX[1], fingerY[1], fingerID[1]);
        	}
        	else
        	{
        		FingerMove(fingerX[0], fingerY[0], fingerID[0]);        		
        		FingerDown(fingerX[1], fingerY[1], fingerID[1]);
        	}        	
        	break;
        case MotionEvent.ACTION_POINTER_UP: 
        	final int SecondFingerUpID = event.getPointerId(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        	// Same split for a lifted pointer: the matching one of the first two gets FingerUp,
        	// and the other gets FingerMove.
        	if(fingerID[0] == SecondFingerUpID)
        	{
        		FingerUp(fingerX[0], fingerY[0], fingerID[0]);        		
        		FingerMove(fingerX[1], fingerY[1], fingerID[1]);
        	}
        	else
        	{
        		FingerMove(fingerX[0], fingerY[0], fingerID[0]);        		
        		FingerUp(fingerX[1], fingerY[1], fingerID[1]);
        	}        	
            break;
        }      
        
        // Returning true consumes the event, so the rest of the gesture's move and up events keep
        // being delivered here.
        return true;
    }
	
	public abstract void FingerDown(int x, int y, int ID);
	public abstract void FingerMove(int x, int y, int ID);
	public abstract void FingerUp(int x, int y, int ID);
}
