/*
 * Runs a one-off file search on a background thread and then reports back on the UI thread. If a
 * saved index loads, the search is skipped. Otherwise the internal root and the external SD root
 * are both walked, and the new index is saved. In both cases mFinished is set before
 * FileSearchingDone is posted to the activity's UI thread.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;

public class AKHandler
{
	public boolean mFinished = false;
	
	/**
	 * Returns at once; the result arrives later through FileOps.FileSearchingDone on the UI
	 * thread, and mFinished becomes true just before that callback is queued.
	 */
	public void StartProgress(final Activity Act, final AKFileOperations FileOps, final ArrayList<TextView> ListOfTextViews)
	{
		
		Runnable myRunnable = new Runnable() 
			{
				
				@Override 
				public void run() 
				{
					if( FileOps.LoadIndexFile())
					{
						// We found the index so we can quit.
						mFinished = true;
				    	Act.runOnUiThread(new Runnable() {
				    		  @Override
				    		  public void run() 
				    		  {
				      	          FileOps.FileSearchingDone();
				    		  }
				    		  
				    		});
					}
					else
					{
						// Both roots are walked one after the other on this worker thread, each
						// with the same fixed list of names passed to LoopThroughFiles.
						FileOps.LoopThroughFiles( FileOps.mRootFile, new String[]{"data","dcim","movies","sys","ring","pic","etc",".."} );
						FileOps.LoopThroughFiles( FileOps.mExternalSDRootFile, new String[]{"data","dcim","movies","sys","ring","pic","etc",".."} );
	
						mFinished = true;
				    	Act.runOnUiThread(new Runnable() {
				    		  @Override
				    		  public void run() 
				    		  {
				      	          FileOps.FileSearchingDone();
				      	          // The index is saved only after a full walk, and after
				      	          // FileSearchingDone has run in the same UI task.
				      	          FileOps.SaveIndexFile();
				    		  }
				    		  
				    		});
					}
				}
		};
		
		Thread ExternalFileSearch = new Thread(myRunnable);
		ExternalFileSearch.start();
	}
}
