package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter over song entries that shows a filtered copy, so searching never changes the list
 * it was given.
 */
public class KaraokeListView extends ArrayAdapter<FilePathAndName> implements Filterable
{
	  private final Activity context;
	  private final ArrayList<FilePathAndName> mCDGList;
	  /**
	   * Working list read by getCount and getView; filtering and ResetData replace it.
	   */
	  private ArrayList<FilePathAndName> mTempCDGList;
		
	  public KaraokeListView(Activity context, ArrayList<FilePathAndName> CDGFiles) 
	  {
		super(context, R.layout.karaoke_item, CDGFiles);
		
	    this.context = context;
	    mCDGList = CDGFiles;
	    //Prevent changing of the original data when searching
	    mTempCDGList = new ArrayList<FilePathAndName>();
	    for(int i=0; i < mCDGList.size(); i++)
	    {
	    	mTempCDGList.add(mCDGList.get(i));
	    }
	  }
	  
	  @Override
	  public int getCount() { 
	    return mTempCDGList.size(); 
	  }
	  
	  public void ResetData()
	  {
		    //Reset list for when doing custom searching
		    mTempCDGList = new ArrayList<FilePathAndName>();
		    for(int i=0; i < mCDGList.size(); i++)
		    {
		    	mTempCDGList.add(mCDGList.get(i));
		    }
		    
		    notifyDataSetChanged();
	  }
	  
	  @Override
	  public View getView(int position, View view, ViewGroup parent) 
	  {
		  LayoutInflater inflater = context.getLayoutInflater();
		  // A new row is inflated on every call and the recycled view is ignored.
		  View rowView = inflater.inflate(R.layout.basic_item, null, true);
 
		  final TextView txtTitle = (TextView) rowView.findViewById(R.id.name);
		  RelativeLayout bkg = (RelativeLayout) rowView.findViewById(R.id.basic_item_bkg);
		  final ImageButton imageButton = (ImageButton) rowView.findViewById(R.id.play);

		  try
		  {
			  //Have to grab the data from the temp array not the regular
			  txtTitle.setText(mTempCDGList.get(position).mName);		
			  txtTitle.setTag(mTempCDGList.get(position).mPath);
			  imageButton.setTag(mTempCDGList.get(position).mPath);
		      
		      // A path of one character or less gets no play button.
		      if(((String) imageButton.getTag()).length() <= 1) //Do not do the music player for nothing to display
	    	  {
		    	  imageButton.setVisibility(View.GONE);
	    	  }
		      else
		      {
		    	  imageButton.setOnClickListener(new View.OnClickListener()
		    	  {
		  			@Override
			    	public void onClick(final View view)
			    	{
		  				context.runOnUiThread(new Runnable() 
		  				{
		  					@Override
		  					public void run() {	  						
	  						((VAActivity)context).PlayCDG(view);  						
		  					}
		  				});
			        }
		    	  });
	    	  }		
		      
		      // One-character titles act as letter headers: they get a background and larger text,
		      // and no click handler.
		      if(txtTitle.getText().length() == 1)
		      {
		    	  //Display first character letter bigger as a guide to the data
		    	  bkg.setBackgroundResource(R.drawable.custom_button);
		    	  // getTextSize returns pixels, so the new size is set in pixels too.
		    	  txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTitle.getTextSize()*1.3f);
		      }
		      else
		      {
		    	  //Click on the item and send the data to the activity to handle
		    	  rowView.setOnClickListener(new View.OnClickListener()
		    	  {
		  			@Override
					public void onClick(View view)
					{
	  					((VAActivity)context).ListViewClickedOn(txtTitle);
		    		}
		    	  });	
		      }		      
		  }
		  catch(Exception e)
		  {
			  Log.e("KaraokeListView", e.toString());
		  }
		  
		  return rowView;
	  }
	  
	  @Override
	  public Filter getFilter() {
	       
	    Filter filter = new Filter()
	    {

	      @Override
	      protected void publishResults(CharSequence constraint,
	                      FilterResults results) {
	        //Update previous array with current filtered list
	        mTempCDGList = (ArrayList<FilePathAndName>) results.values;
	           
	        notifyDataSetChanged();
	      }
	 
	      @Override
	      protected FilterResults performFiltering(CharSequence constraint) {
	           
	        FilterResults results = new FilterResults();
	        ArrayList<FilePathAndName> FilteredArrayNames = new ArrayList<FilePathAndName>();
	             
	        // Splits the search text into space-separated words; an entry matches only if its
	        // lowercased name contains every word.
	        String[] constraintEntries = constraint.toString().toLowerCase().split(" ");
	             
	        // Always filters the full original list, so narrowing or widening the search both work
	        // from the complete set.
	        for (int i = 0; i < mCDGList.size(); i++) 
	        {
	        	//Grab the name for filtering
	        	String dataNames = mCDGList.get(i).mName.toLowerCase();
	        	     
	        	//Make sure all entries are found in the string searching
	        	boolean entriesAllMatch = true;
	        	for(int c = 0; c < constraintEntries.length; c++)
	        	{
	        		if(!dataNames.contains(constraintEntries[c]))
	        		{
	        			entriesAllMatch = false;
	        			break; //Failed. Get out of here
	        		}
	        	}

	        	if(entriesAllMatch)
	        	{
		            FilteredArrayNames.add(mCDGList.get(i));
	        	}
	        }
	             
	        results.count = FilteredArrayNames.size(); 
	        results.values = FilteredArrayNames;	               
	        Log.e("VALUES", results.values.toString());
	           
	        return results;
	      }
	     };
	     return filter;
	   }
}
