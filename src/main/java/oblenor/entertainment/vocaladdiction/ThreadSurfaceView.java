/*
 * Runs the drawing loop for a SurfacePanel: while mRun is set, it locks the holder's canvas,
 * passes the milliseconds since the previous frame to Update, calls Draw and posts the canvas.
 * There is no pause between frames.
 */
package oblenor.entertainment.vocaladdiction;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ThreadSurfaceView extends Thread
{  
	Context mContext; 
    SurfacePanel mSurfacePanel;
    SurfaceHolder mSurfaceHolder;
    /**
     * Volatile, so the loop sees a stop request made from another thread.
     */
    volatile boolean mRun;
    Canvas mCanvas;
    
    long mLastTime = 0;
    
    public ThreadSurfaceView(SurfaceHolder sholder, Context ctx, SurfacePanel spanel)
    {
        mSurfaceHolder = sholder;
        mContext = ctx;
        mRun = false;
        mSurfacePanel = spanel;
    }
    
    void setRunning(boolean bRun) 
    {
        mRun = bRun;
    }

    @Override
    public void run()
    {
        super.run();
        
        // Starting the clock here makes the first frame's elapsed time count from thread start.
        mLastTime = System.nanoTime() / 1000000;
                
        while (mRun) 
        {
            mCanvas = mSurfaceHolder.lockCanvas();
                        
            // lockCanvas gives null when the surface is not available; the loop then tries again
            // without drawing.
            if (mCanvas != null) 
            {
                // Call methods to draw and process animation
            	long nowTime = System.nanoTime() / 1000000;
                long elapsedTime = nowTime - mLastTime;
                mLastTime = nowTime;
                
            	mSurfacePanel.Update(elapsedTime);
            	mSurfacePanel.Draw(mCanvas);            	            	
            	            	
            	mSurfaceHolder.unlockCanvasAndPost(mCanvas);         	
            }
        }
        
    }

}
