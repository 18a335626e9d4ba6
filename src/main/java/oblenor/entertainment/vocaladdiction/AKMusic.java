package oblenor.entertainment.vocaladdiction;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a song's mp3 through MediaPlayer and reports its length and position in milliseconds.
 * After dispose the player is gone until init sets the song up again from its path; until then
 * every call does nothing.
 */
public class AKMusic
{
	private final String mPath;
	private MediaPlayer mPlayer;
	private boolean mError;

	public AKMusic(FileDescriptor Descriptor, String Path, VAActivity Act)
	{
		mPath = Path;
		Setup(Descriptor);
	}

	/**
	 * Opens the song again from its path, after dispose.
	 */
	public void init()
	{
		// The stream is closed as soon as Setup returns; by then prepare has finished with the
		// descriptor.
		try (FileInputStream stream = new FileInputStream(mPath))
		{
			Setup(stream.getFD());
		}
		catch (IOException e)
		{
			Log.e("AKMusic", "Cannot open " + mPath);
			mError = true;
		}
	}

	private void Setup(FileDescriptor Descriptor)
	{
		// Releases any earlier player first, so a second init does not leave one behind.
		dispose();
		mError = false;
		mPlayer = new MediaPlayer();
		try
		{
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(Descriptor);
			// prepare blocks until the file is ready, so GetLength is valid as soon as Setup
			// returns.
			mPlayer.prepare();
		}
		catch (IOException | IllegalArgumentException | IllegalStateException e)
		{
			// MediaPlayer reports a file it cannot play with IOException, IllegalArgumentException
			// or IllegalStateException.
			Log.e("AKMusic", "Cannot play " + mPath + ": " + e);
			// With the player gone every later call does nothing and GetLength returns 0.
			dispose();
			mError = true;
		}
	}

	public boolean IsError()
	{
		return mError;
	}

	public void play()
	{
		if (mPlayer != null) mPlayer.start();
	}

	public void pause()
	{
		// Pauses only a playing player, so calling it on a prepared or paused one is harmless.
		if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
	}

	/**
	 * Stops the song and rewinds it to its start.
	 */
	public void stop()
	{
		if (mPlayer != null)
		{
			pause();
			// After this, play starts again from 0 ms.
			mPlayer.seekTo(0);
		}
	}

	public void seekTo(int Milliseconds)
	{
		if (mPlayer != null) mPlayer.seekTo(Milliseconds);
	}

	public void dispose()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}

	public int GetLength()
	{
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	public int GetCurrentPosition()
	{
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}
}
