/*
 * Connects as a TCP client to port 8888 on the host given as the first execute argument and polls
 * the socket in a background loop, logging each batch of received bytes as UTF-8 text on the UI
 * thread. When nothing is waiting, the loop sleeps ten seconds before checking again. The loop
 * runs while mRunning holds and ends on any exception, after which the finally block closes the
 * socket. Port 8888 is the one ServerSideATask listens on.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientSideATask extends AsyncTask 
{
	Activity mActivity;
    String mTag = "ClientSide";    
    boolean mRunning = true;
    private TextView statusText;
    private Context context;
       
    public ClientSideATask(Activity Act, Context context, View statusText)
    {
    	Log.d(mTag, "Created");
    	
        this.context = context;
        this.statusText = (TextView) statusText;
        mActivity = Act;
     }
    
    public boolean IsRunning()
    {
    	return mRunning;
    }
    
    @Override
    protected Object doInBackground(Object... params) 
    {
        // params[0] is read outside the try, so a missing or non-String argument throws out of the
        // task rather than being logged.
        String host = (String) params[0];

        Socket socket = new Socket();
        int port = 8888;       
        
        try {
        	socket.bind(null);
            Log.d(mTag, "Socket Trying to connect to server");
        	          
        	// A connect that takes over 1000 ms throws SocketTimeoutException, which the catch
        	// below logs, and that ends the task.
        	socket.connect((new InetSocketAddress(host, port)), 1000);
            Log.d(mTag, "Connected");
        	        	           
        	InputStream fromServer = socket.getInputStream();
        	
        	while(mRunning)
        	{
        		Log.d(mTag, "While Loop");
        		if(fromServer == null)
        		{
        			fromServer = socket.getInputStream();
        			continue;
        		}
        		
        		// Checking available() first keeps the read below from blocking, so mRunning is
        		// rechecked at least every ten seconds.
        		if(fromServer.available() > 0)
        		{
	        		final byte[] buffer = new byte[255];
	        		// Each read takes at most 255 bytes, so a longer message is logged in several
	        		// pieces.
	        		final int count = fromServer.read(buffer);
	        		
	        		if(buffer.length <= 8)
	        		{
	        			mActivity.runOnUiThread(new Runnable(){
							public void run() {
			                    Log.d(mTag, "Bytes received " + buffer[0] + buffer[1] + buffer[2] + buffer[3] + buffer[4] + buffer[5] + buffer[6] + buffer[7]); 								
							}
	        			});
	        		}
	        		else
	        		{
	        			mActivity.runOnUiThread(new Runnable(){
							public void run() {
			                    try {
									Log.d(mTag, "Bytes received " + new String(buffer, 0, count, "UTF-8")); 
								} catch (UnsupportedEncodingException e) {
									Log.d(mTag, "Unsupported Encoding"); 
								}								
							}
	        			});
	        		}
        		}
        		else
        		{
        			Log.d(mTag, "Sleep 10 Seconds");
        			Thread.sleep(10000);
        		}
        	}
        } 
        catch (Exception e)
        {
            Log.d(mTag, "Error: " + e.toString());
        }
        finally 
        {
            if (socket != null) 
            {
                // Closed whether or not the connect succeeded.
                if (!socket.isClosed())
                {
                    try 
                    {
                        socket.close();
                    } 
                    catch (IOException e) 
                    {
                    }
                }
            }
        }

        return null;
    }

    
    @Override
    protected void onPostExecute(Object result) 
    {
    }       
}
