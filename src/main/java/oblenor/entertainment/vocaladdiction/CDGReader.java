/*
 * Decodes a CD+G karaoke file of 24-byte packets into a 300 by 216 bitmap, paced by the playing
 * music's position. Each run call reads as many packets as the music has advanced at 300 packets
 * per second, and applies memory preset, border preset, plain and XOR tile, and colour table
 * instructions to both the bitmap and a parallel grid of palette indices. Play, Pause, Stop and
 * SeekTo only set flags that the next run call acts on. HookMusicFile must be called before run,
 * because run reads the music position.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CDGReader
{
	static final int FramesPerSecond = 20;
	static final int PacketsPerFrame = 15;
	/**
	 * 1000 / 20 gives 50 ms per frame.
	 */
	static final int FrameInterval = 1000 / FramesPerSecond;
	/**
	 * Only the low six bits of each subcode byte carry data, so command, instruction and data
	 * bytes are all masked with this.
	 */
	static final byte SC_MASK = 0x3F;

	//CD+G Command Code
	static final byte CDG_CMD = 0x09;

	//CD+G Instruction Codes
	static final byte CDG_MEMORY_PRESET = 1;
	static final byte CDG_BORDER_PRESET = 2;
	static final byte CDG_TILE_BLOCK = 6;
	static final byte CDG_SCROLL_PRESET = 20;
	static final byte CDG_SCROLL_COPY = 24;
	static final byte CDG_TRANSPARENT_COLOR = 28;
	static final byte CDG_LOAD_COLOR_TABLE_LOW = 30;
	static final byte CDG_LOAD_COLOR_TABLE_HIGH = 31;
	static final byte CDG_TILE_BLOCK_XOR = 38;

	//Other Constants
	public static final String file = "test.cdg";

	private boolean mRunning;
	private boolean mReset;

	/**
	 * Holds one packet per read: byte 0 is the command, byte 1 the instruction, and the data
	 * starts at byte 4.
	 */
	private byte[] packet = new byte[24];
	private int[] frequency = new int[39];

	private int packetsToProcess;
	int bytesRead;

	private boolean created;

	private byte r[];
	private byte g[];
	private byte b[];

	public Bitmap viewer;
	private Canvas canvas;
	private Paint mPaint;

	int colorArrayIndex[];
	/**
	 * Palette index of every bitmap pixel, as [x][y]; XOR tiles combine with these indices rather
	 * than with the drawn colours.
	 */
	int indexRef[][];
	private final DataInputStream dis;

	int packetCount = 0;
	int cdgCount = 0;
	final long start = System.currentTimeMillis();
	private boolean mDebug = false;
	
	private Activity mAct;
	
	private InputStream fileStream;
	
	/**
	 * Milliseconds of music time that did not add up to a whole packet, carried into the next run
	 * call.
	 */
	float mLeftOverElapsedTime;
	
	/**
	 * Music position seen by the previous run call, in ms; the difference from the current
	 * position decides how many packets to read.
	 */
	long mLastElapsed = 0;
	
	boolean mSeek = false;
	
	/**
	 * True from the start of a seek until its catch-up batch has been processed.
	 */
	boolean mUpdatingCDGToMusic = false;
	
	int mLoops;
	
	AKMusic mMusic;
	
	ProgressDialog mSeekDialog;
	
	public CDGReader( Activity ACT, String KaraokeFile)
	{
		mAct = ACT;
		
		colorArrayIndex = new int[16];

		r = new byte[16];
		g = new byte[16];
		b = new byte[16];
		
		indexRef = new int[300][216];

		mPaint = new Paint();
		// Since Android 12 a new Paint smooths its edges, which would blur each CD+G pixel into its
		// neighbours.
		mPaint.setAntiAlias(false);
		
		viewer = Bitmap.createBitmap(300, 216, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(viewer);

		try
		{
			// If the file cannot be opened, the stack trace is printed and construction carries on
			// with a null stream.
			fileStream = new FileInputStream( new File(KaraokeFile));
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		dis = new DataInputStream( new BufferedInputStream( fileStream ));
		// Marks the start of the stream with a large read limit, so that dis.reset() in a seek and
		// in Reset can return to the first packet.
		dis.mark(100000000);
		
		
	    // Default colours for the first eight palette slots until a colour table load replaces
	    // them; slots 8 to 15 stay 0 until a high table load.
	    colorArrayIndex[0] = Color.BLACK;
	    colorArrayIndex[1] = Color.LTGRAY;
	    colorArrayIndex[2] = Color.MAGENTA;
	    colorArrayIndex[3] = Color.CYAN;
	    colorArrayIndex[4] = Color.YELLOW;
	    colorArrayIndex[5] = Color.RED;
	    colorArrayIndex[6] = Color.GREEN;
	    colorArrayIndex[7] = Color.WHITE;
	    
	}
	
	public void HookMusicFile( AKMusic MP3)
	{
		mMusic = MP3;
	}
	
	public void run(long ElapsedTime)
	{
		// A reset requested by Stop is carried out here, on the thread that draws.
		if (mReset)
		{
			mReset = false;
			Reset();
		}
		if( mRunning)
		{
			// A seek rewinds to the start and zeroes mLastElapsed, so this call replays every
			// packet up to the current music position; at 60000 ms that is 18000 packets in one
			// batch.
			if( mSeek)
			{
				mSeek = false;
				
				mUpdatingCDGToMusic = true;

				  mLastElapsed = 0;
				  mLeftOverElapsedTime = 0;
				  packetCount = 0;
				  mLoops = 0;
				  try 
				  {
					dis.reset();
				  } 
				  catch (IOException ioE) 
				  {
				  }
			}
			long currentPosition = mMusic.GetCurrentPosition(); 
			float etFloat = currentPosition - mLastElapsed;
			mLastElapsed = currentPosition;
			mLoops++;
			 etFloat = etFloat + mLeftOverElapsedTime;
			 // At 300 packets per second, a position advance of 105 ms with no carry gives 31.5,
			 // truncated to 31 packets; 31 packets are 103.33 ms, so 1.67 ms is carried over.
			 packetsToProcess = (int) ((etFloat / 1000)
					 * (PacketsPerFrame * FramesPerSecond));
			 // Keep the time that did not fill a whole packet for the next call
			 float temp =  ((float)packetsToProcess / (PacketsPerFrame * FramesPerSecond) ) * 1000;
			 mLeftOverElapsedTime = etFloat - temp;
	    
			try 
			{
				// This local count limits the current batch and hides the field, which is updated
				// through this.packetCount as a running total since the last seek.
				int packetCount = 0;
			  while (packetCount < packetsToProcess)
			  {
			   
			   bytesRead = dis.read(packet);
			   // A short read ends the batch early; at end of file read returns -1, which stops
			   // playback below.
			   if (bytesRead != packet.length)
			   {
				   break;
			   }
			   this.packetCount++;
			   packetCount++;
			   // Only packets whose command byte masks to 9 change the picture; any other packet
			   // is only logged, and only when debugging is on.
			   if ((packet[0] & SC_MASK) == CDG_CMD)
			   {
				    cdgCount++;

				    frequency[packet[1] & SC_MASK]++;

					switch (packet[1] & SC_MASK) 
					{
						case 0:
							break;
						case CDG_MEMORY_PRESET: 
						{
							// The colour comes from the low nibble of byte 4. Only the packet
							// whose repeat count (byte 5) is 0 fills the bitmap and the index
							// grid, so repeated copies of the packet do no extra work.
							int color = (packet[4] & 0x0F);
							int repeat = (packet[5] & 0x0F);
							if (repeat == 0) 
							{
								canvas.drawColor(colorArrayIndex[color]);
								
								for(int x = 0; x < 300; x++)
								{
									for(int y = 0; y < 216; y++)
									{
										indexRef[x][y] = color;
									}
								}
							}
							   break;
						  }
						  case CDG_BORDER_PRESET: 
						  {
						   // Paints the border strips in one colour, and sets the index grid to
						   // that colour for columns outside 6 to 294 and for rows outside 12 to
						   // 204 inside them.
						   int bgcol = (packet[4] & 0x0F);
						   mPaint.setColor(colorArrayIndex[bgcol]);
						   
						   canvas.drawRect(0,0,300,11,mPaint);
						   canvas.drawRect(0,0,5,216,mPaint);
						   canvas.drawRect(295,0,300,216,mPaint);
						   canvas.drawRect(0,205,300,216,mPaint);
						   
						   for(int x = 0; x < 300; x++)
						   {
							   for(int y = 0; y < 216; y++)
							   {
								   if( x >= 6 && x <= 294)
								   {
									   if( y < 12 || y > 204)
									   {
										   indexRef[x][y] = bgcol;
									   }
								   }
								   else
								   {
									  indexRef[x][y] = bgcol;
								   }
							   }
						   }
						   
						   break;
						  }
						  case CDG_TILE_BLOCK: 
						  {
							  paintTile(packet, false);
						   break;
						  }
						  case CDG_TILE_BLOCK_XOR: 
						  {
						   paintTile(packet, true);
						   
						   break;
						  }
						  case CDG_SCROLL_PRESET:
							  break;
						  case CDG_TRANSPARENT_COLOR:
							  break;
						  case CDG_LOAD_COLOR_TABLE_LOW:
						  {
							   // Byte pairs 4 and 5 up to 18 and 19 give palette slots 0 to 7.
							   // Each 4-bit channel is widened to 8 bits by repeating its nibble,
							   // so 0xA becomes 0xAA.
							   for (int i = 0; i < 8; i++)
							   {
							    byte[] bytes = decodeColor(packet[i * 2 + 4],
							      packet[i * 2 + 5]);
							    if (mDebug == true)
							    {
							     Log.d("Color Load", "bytes low: " + i + ": "
							       + bytes[0] + "/" + bytes[1] + "/" + bytes[2]);
							    }
							    r[i] = (byte) (bytes[0] << 4 | bytes[0]);
							    g[i] = (byte) (bytes[1] << 4 | bytes[1]);
							    b[i] = (byte) (bytes[2] << 4 | bytes[2]);
							    if (mDebug == true)
							    {
							    Log.d("Color Load", "24 bit value:" + i + ": "
							        + (r[i] & 0xff) + "/" + (g[i] & 0xff) + "/"
							        + (b[i] & 0xff));
							    }
							    colorArrayIndex[i] = Color.argb(0xFF, r[i] & 0xFF,
							      g[i] & 0xFF, b[i] & 0xFF);
							   }
							   break;
						  }
						  case CDG_LOAD_COLOR_TABLE_HIGH: 
						  {
							   // Same decoding as the low table, but it fills palette slots 8 to
							   // 15.
							   for (int i = 0; i < 8; i++) 
							   {
							    byte[] bytes = decodeColor(packet[i * 2 + 4], packet[i * 2 + 5]);
							    if (mDebug == true)
							    {
							    Log.d("Karaoke", "Color Load bytes high: " + i + ": "
							      + bytes[0] + "/" + bytes[1] + "/" + bytes[2]);
							    }
							    r[i + 8] = (byte) (bytes[0] << 4 | bytes[0]);
							    g[i + 8] = (byte) (bytes[1] << 4 | bytes[1]);
							    b[i + 8] = (byte) (bytes[2] << 4 | bytes[2]);
							    if (mDebug == true)
							    {
							    Log.d("Karaoke", "Color Load  24 bit value High:"
							      + i + ": " + (r[i + 8] & 0xff) + "/"
							        + (g[i + 8] & 0xff) + "/" + (b[i + 8] & 0xff));
							    }
							    colorArrayIndex[i + 8] = Color.argb(0xFF,
							      r[i + 8] & 0xFF, g[i + 8] & 0xFF, b[i + 8] & 0xFF);
							   }
							   break;
						  }
						  case CDG_SCROLL_COPY:
							   break;
						  default:
							   break;
					}

			   }
			   else
			   {
				   StringBuffer buf = new StringBuffer();
				   for (byte data : packet) 
				   {
					    buf.append(data).append(" ");
				   }
				   if (mDebug == true)
				   {
					   Log.v("Karaoke", "Non_CDG: " + buf);
				   }
			   }
		   }
			// Playback stops only when the stream is exhausted; a shorter partial read just ends
			// this batch.
			if (bytesRead == -1)
			{
				mRunning = false;
				if (mDebug == true)
				{
					Log.v("Karaoke", "CDG instructions: " + cdgCount);
				}
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// Once a seek's catch-up batch is done, the progress dialog is dismissed on the UI thread
		// and the music is restarted. This relies on SeekTo having supplied the dialog.
		if( mUpdatingCDGToMusic )
		{
			mUpdatingCDGToMusic = false;
	    	mAct.runOnUiThread(new Runnable() {
	    		  @Override
	    		  public void run() 
	    		  {
	    			  mSeekDialog.dismiss();
	    		  }
	    		  
	    		});
	    	if( mMusic != null)
	    	{
	    		mMusic.play();
			}
		}
	}
	}

	/**
	 * Draws one 6 by 12 tile. The row comes from the low five bits of byte 6 and the column from
	 * byte 7, and row bits come from bytes 8 to 19. Tiles with row 17 or more, or column 49 or
	 * more, are ignored. Pixels sit at 6*col+3 and 12*row+6, so column 48, row 16 reaches pixel
	 * 296,209, which is still inside the bitmap.
	 */
	private void paintTile( byte[] Packet, boolean XOR)
	{
		int x, y;
		int packetCol1 = (Packet[4] & 0x0F);
		int packetCol2 = (Packet[5] & 0x0F);
		int packetRow = (Packet[6] & 0x1F);
		int packetCol = (Packet[7] & SC_MASK);

		if (mDebug == true)
		{
			int[] bytes = new int[3];
		    bytes[0] = (byte) Color.red(colorArrayIndex[packetCol1]) & 0xff;
		    bytes[1] = (byte) Color.green(colorArrayIndex[packetCol1]) & 0xff;
		    bytes[2] = (byte) Color.blue(colorArrayIndex[packetCol1]) & 0xff;
		    
		    Log.d("Karaoke", "PaintTile: Color1: " + packetCol1 + " Color2: " + packetCol2
		    	        + " XOR: " + XOR + " Color 1 r: " + bytes[0] + " g: " + bytes[1] + " b: " + bytes[2]);
		}
		if ((packetRow < 17) && (packetCol < 49))
		{
			int packetPixelRow = 12 * packetRow;
			int packetPixelCol = 6 * packetCol;
			for (y = 0; y < 12; y++)
			{
				byte mask = (byte) (Packet[y + 8] & SC_MASK);
				// Goes from right to left while shifting the mask right, so bit 0 of each row byte
				// lands on the rightmost pixel of the tile.
				for (x = 5; x >= 0; x--)
				{
					int col;

					// A clear bit picks the first palette index, a set bit the second
					if ((mask&0x01)==0)
					{
						col = packetCol1;
					}
					else
					{
						col = packetCol2;
					}
					
					int oldIndex = indexRef[packetPixelCol + x + 3][packetPixelRow + y + 6];
					if( XOR)
					{
						
						// XOR works on palette indices, so colour 3 over existing index 5 gives
						// index 6; both operands are below 16, so the result is a valid slot.
						int colorToDraw = col ^ oldIndex;
						
						mPaint.setColor( colorArrayIndex[colorToDraw] );
						canvas.drawPoint(packetPixelCol + x + 3, packetPixelRow + y + 6, mPaint);
						indexRef[packetPixelCol + x + 3][packetPixelRow + y + 6] = colorToDraw;
					}
					else
					{
						mPaint.setColor(colorArrayIndex[col]);
						canvas.drawPoint(packetPixelCol + x + 3, packetPixelRow + y + 6, mPaint);
						indexRef[packetPixelCol + x + 3][packetPixelRow + y + 6] = col;
					}
				
					mask = (byte) (mask >> 1);
				}
			}
		}
	}
	
	  /**
	   * Big-endian split: 0x01020304 becomes {1, 2, 3, 4}.
	   */
	  public static final byte[] intToByteArray(int value) 
	  {
	       return new byte[]{
	               (byte)(value >>> 24),
	               (byte)(value >>> 16),
	               (byte)(value >>> 8),
	               (byte)value};
	  }
	
	/**
	 * Returns the first palette slot whose stored r, g and b bytes all match the pixel's colour,
	 * or 0 when none does, so a miss and a match on slot 0 look the same.
	 */
	private int PixelToIndex( int pixel)
	{
		int index = 0;
		
		byte[] bytes = new byte[3];
	    bytes[0] = (byte) Color.red(pixel);
	    bytes[1] = (byte) Color.green(pixel);
	    bytes[2] = (byte) Color.blue(pixel);
		if (mDebug == true)
	    {
		    Log.v("Karaoke", "PixelToIndex "
		            + " r: " + bytes[0] + "g: " + bytes[1] + "b: " + bytes[2]);
	    }
		
		for(int x = 0; x < 16;x++)
		{
			if(r[x] == bytes[0])
				if(g[x] == bytes[1])
					if(b[x] == bytes[2])
					{
						index = x;
						if (mDebug == true)
					    {
							Log.v("Karaoke", "Index Found: " + x);
					    }
						break;
				}
		}
		return index;
	}
	
	/**
	 * Unpacks a 12-bit colour from two 6-bit bytes: red is bits 5 to 2 of the first byte, green is
	 * its low two bits followed by bits 5 and 4 of the second byte, and blue is the low nibble of
	 * the second. For example, 0x3F and 0x3F give 15, 15, 15.
	 */
	public static byte[] decodeColor(byte byt0, byte byt1)
	{
		return (new byte[]
		{
			(byte)((byt0&SC_MASK) >> 2), (byte)((byt0 & 0x03) << 2 | (byt1 >> 4) & 0x03), (byte)(byt1 & 0x0f)
		});
	}
	public Bitmap getBitmap()
	{
		return viewer;
	}
	public void Play()
	{
		mRunning = true;
	}
	
	public void Pause()
	{
		mRunning = false;
	}
	
	/**
	 * The reset itself is deferred to the next run call through mReset.
	 */
	public void Stop()
	{
		mReset = true;
		mRunning = false;
	}
	
	/**
	 * Clears the bitmap to black, zeroes the index grid and rewinds the stream to the mark, so
	 * decoding starts again from the first packet.
	 */
	public void Reset()
	{
		canvas.drawColor(Color.BLACK);
		for(int x = 0; x < 300; x++)
		{
			for(int y = 0; y < 216; y++)
			{
				indexRef[x][y] = 0;
				try 
				{
					dis.reset();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Only flags the seek; the rewind and catch-up happen in the next run call, and the dialog is
	 * dismissed when that catch-up ends.
	 */
	public void SeekTo(Activity Act, int ProgressChanged, ProgressDialog dialog)
	{
		mSeek = true;
		mSeekDialog = dialog;
	}
	
}
