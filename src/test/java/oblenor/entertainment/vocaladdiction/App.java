package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The tests' helper: a storage folder of songs and the app started on it as the launcher does.
 * External storage is root/emulated/0, so the scan covers all of root. Every mp3 lasts LENGTH ms.
 */
class App
{
	static final int LENGTH = 10000;
	final File root;
	ActivityController<VAActivity> controller;
	VAActivity activity;
	/** Every MediaPlayer the app creates, the newest last. */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	App(File Root)
	{
		root = Root;
	}

	/** A CD+G packet: command 0x09, the instruction and its data bytes from byte 4 on. */
	static byte[] packet(int Instruction, int... Data)
	{
		byte[] packet = new byte[24];
		packet[0] = 0x09;
		packet[1] = (byte) Instruction;
		// Data fills bytes 4 to 23, so at most 20 values fit; bytes 2 and 3 stay 0.
		for (int i = 0; i < Data.length; i++) packet[4 + i] = (byte) Data[i];
		return packet;
	}

	/** A memory preset to colour 1 at the start, then one to colour 4 at two seconds. */
	static byte[] cdg()
	{
		// At 300 packets a second, packet 600 falls at 2000 ms; the 599 packets between are all
		// zero.
		byte[] cdg = new byte[24 * 601];
		System.arraycopy(packet(1, 1), 0, cdg, 0, 24);
		System.arraycopy(packet(1, 4), 0, cdg, 24 * 600, 24);
		return cdg;
	}

	static void write(File AFile, byte[] Data) throws IOException
	{
		// Creates folders named in the song, as in "pop/abba - waterloo".
		AFile.getParentFile().mkdirs();
		Files.write(AFile.toPath(), Data);
	}

	/** Writes Name.cdg, and Name.mp3 beside it unless WithMp3 is false; returns the .cdg. */
	File song(String Name, boolean WithMp3) throws IOException
	{
		File cdgFile = new File(root, Name + ".cdg");
		write(cdgFile, cdg());
		// The mp3's bytes do not matter; the media info provider gives every source LENGTH.
		if (WithMp3) write(new File(root, Name + ".mp3"), new byte[] {1, 2, 3});
		return cdgFile;
	}

	/** A zip holding the named entries: .cdg entries get the song's packets, others a few bytes. */
	File zip(String Name, String... Entries) throws IOException
	{
		File zipFile = new File(root, Name);
		zipFile.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			for (String entry : Entries)
			{
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.endsWith(".cdg") ? cdg() : new byte[] {1, 2, 3});
			}
		}
		return zipFile;
	}

	/** Starts the app and lets the splash and the scan run: the main menu then shows. */
	VAActivity start()
	{
		launch();
		return ready();
	}

	/** Waits for the main menu, and for the scan to hide its loading text once done. */
	VAActivity ready()
	{
		waitFor(() -> activity.mViewStack.peek() == activity.mMainMenuView);
		waitFor(() -> activity.mMainMenuView.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
		return activity;
	}

	/** Creates VAActivity as the launcher does. */
	VAActivity launch()
	{
		// Two levels up from root/emulated/0 is root itself, whose name is not empty, so
		// AKFileOperations scans from root.
		ShadowEnvironment.setExternalStorageDirectory(new File(root, "emulated/0").toPath());
		// Set before setup so the players created while the activity starts are recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(VAActivity.class, launch).setup();
		activity = controller.get();
		return activity;
	}

	/** Closes the app and starts it again. */
	VAActivity relaunch()
	{
		controller.pause().stop().destroy();
		return start();
	}

	/** Waits for the splash thread and the scan that Init started. */
	VAActivity rescanned() throws InterruptedException
	{
		// A real sleep, because the splash thread waits on the wall clock and not on the main
		// looper.
		Thread.sleep(3100);
		return ready();
	}

	/** Idles the main looper, letting other threads run, until Condition holds. */
	static void waitFor(BooleanSupplier Condition)
	{
		// Gives up after 10 s of wall time.
		long end = System.currentTimeMillis() + 10000;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (Condition.getAsBoolean()) return;
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		} while (System.currentTimeMillis() < end);
		// Checks once more after the deadline, so a condition met during the last sleep still
		// passes.
		assertTrue("timed out", Condition.getAsBoolean());
	}

	/** Moves the clock, and so the music, on. */
	static void play(int Milliseconds)
	{
		// Advancing the looper's clock also moves ShadowMediaPlayer's position, which is how the
		// music plays on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Milliseconds));
	}

	void click(int Id)
	{
		activity.findViewById(Id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	MediaPlayer player()
	{
		// Throws when no player has been created yet.
		return players.get(players.size() - 1);
	}

	/** The song list's rows, as the list makes them. */
	List<View> rows()
	{
		ListView list = (ListView) activity.findViewById(R.id.testmylist);
		List<View> rows = new ArrayList<View>();
		// A null convertView makes every row a fresh view, so the rows do not share one.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	/** The names the song list shows, letter headers included. */
	List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (View row : rows()) names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		return names;
	}

	View row(File Song)
	{
		// Rows are matched by the song path held as the tag of R.id.name; null means the song is
		// not listed.
		for (View row : rows()) if (Song.getPath().equals(row.findViewById(R.id.name).getTag())) return row;
		return null;
	}

	/** Taps the play button of the song's row, opening the song list first if needed. */
	void play(File Song)
	{
		if (screen() != activity.mSonglistView) click(R.id.karaoke_mode);
		row(Song).findViewById(R.id.play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the player's CD+G surface, as its drawing thread does, on a 300x216 bitmap. */
	Bitmap draw()
	{
		CDGSurface surface = (CDGSurface) activity.findViewById(R.id.cdg);
		// Sizes the surface to the bitmap it will be drawn on.
		surface.surfaceChanged(surface.getHolder(), 0, 300, 216);
		surface.Update(0);
		Bitmap picture = Bitmap.createBitmap(300, 216, Bitmap.Config.ARGB_8888);
		surface.Draw(new Canvas(picture));
		return picture;
	}

	View screen()
	{
		return activity.mViewStack.peek();
	}
}
