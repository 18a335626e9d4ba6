/*
 * Listens on TCP port 8888, serves the first client to connect, and every ten seconds writes
 * either the string queued through SendFile or, when none is queued, a fixed eight-byte test
 * pattern. The loop runs in the background until mRunning turns false, the sleep is interrupted,
 * or a write throws; the finally block then closes the client and server sockets. SendFile only
 * sets a field that the loop reads once per pass, so two calls within one pause send just the
 * later string.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSideATask extends AsyncTask 
{
	Activity mActivity;
    String mTag = "ServerSide";
    String mSendFile;
    boolean mRunning = true;
    private TextView statusText;
    private Context context;
    
    public ServerSideATask(Context context, View statusText) 
    {        
        this.context = context;
        this.statusText = (TextView) statusText;
    }
    
    public void SendFile(String NameAndPath)
    {
    	mSendFile = NameAndPath;
    }
    
    public boolean IsRunning()
    {
    	return mRunning;
    }
    
    @Override
    protected Object doInBackground(Object... params) 
    {
        ServerSocket serverSocket = null;
        Socket client = null;
        try {
        	Log.d(mTag, "Started");
        		        	
        	// If the port is already bound this throws IOException, which the catch below logs
        	// before marking the task stopped.
        	serverSocket = new ServerSocket(8888);	
        	
        	Log.d(mTag, "Listening on port 8888");
        	
            // accept blocks until a client connects; no further clients are accepted after this
            // one.
            client = serverSocket.accept();
            
            Log.d(mTag, "Connection made");
            
            OutputStream outputStream = client.getOutputStream();

            while (mRunning) 
            {
            	Log.d(mTag, "Server loop");
            	               
            	//Send the queued file name over to the client
            	if(mSendFile != null)    
                {
                	Log.d(mTag, "Send bytes[] " + mSendFile);
                	// getBytes uses the platform default charset and no length or delimiter is
                	// written, so the client sees only raw bytes.
                	outputStream.write(mSendFile.getBytes());
                    outputStream.flush();
                    
                    // Clearing the field after writing makes the next pass fall back to the test
                    // pattern unless SendFile is called again.
                    mSendFile = null;
                }
                else
                {
                	Log.d(mTag, "Send bytes[] 01000010");
                	//Send test bytes if nothing else is queued up to send
                	byte[] Test = {0, 1, 0, 0, 0, 0, 1, 0};
                	outputStream.write(Test);
                	outputStream.flush();
                }
                
                try 
                {
                	Log.d(mTag, "Sleep 10 Seconds");
                	Thread.sleep(10000);
				} 
                catch (InterruptedException e) 
                {
                	Log.d(mTag, "Error: " + e.toString());
                	// cancelled: the loop ends
                	mRunning = false;
				}
            }
            
            //Close the server socket once the loop stops
            serverSocket.close();
            
            Log.d(mTag, "Socket closed");
            
            // Clearing mRunning lets IsRunning report the task as finished to callers.
            mRunning = false;
        } 
        catch (IOException e) 
        {
        	Log.d(mTag, "Error: " + e.toString());
        	
            mRunning = false;
        }
        finally
        {
            // However the loop ends, the client's socket is closed and port 8888 is freed.
            try
            {
                if (client != null) client.close();
                if (serverSocket != null) serverSocket.close();
            }
            catch (IOException e)
            {
            }
        }

        return null;
    }

    
    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            statusText.setText("File copied - " + result);
            Intent intent = new Intent();
            
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + result), "image/*");
            context.startActivity(intent);
        }

    }       
}
