/*
 * Drives AKExplorer through touches and frame updates on a temporary folder that Robolectric
 * reports as external storage, then checks which folder is open and which file a tap picks. Each
 * gesture is a finger down, optional moves and a finger up, followed by Update calls given elapsed
 * milliseconds, so a slide or scroll only ends once enough time has been fed in.
 */
package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A 620 wide explorer: 100 px icons, five to a row, 20 px apart; the first icon is at 20,20. */
@RunWith(RobolectricTestRunner.class)
public class AKExplorerTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	File songs;
	AKExplorer explorer;

	@Before
	public void explorer() throws Exception
	{
		songs = folder.newFolder("songs");
		// Six stems, each with a .cdg and an .mp3, make twelve files, and the folder's root holds
		// nothing but the songs folder.
		for (int i = 0; i < 6; i++) new File(songs, "song" + i + ".cdg").createNewFile();
		for (int i = 0; i < 6; i++) new File(songs, "song" + i + ".mp3").createNewFile();
		ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
		explorer = new AKExplorer(null, new String[] {"folder", "file", ".cdg", ".mp3"}, new RectF(0, 0, 620, 1000));
	}

	/** Opens the songs folder and lets its opening slide end. */
	void open()
	{
		// The songs folder is the root's only entry, so it sits in the first icon, whose centre is
		// 70,70.
		tap(70, 70);
		explorer.Update(1000);
		explorer.Update(16);
	}

	void tap(int X, int Y)
	{
		explorer.FingerDown(X, Y, 0);
		explorer.FingerUp(X, Y, 0);
		explorer.Update(16);
	}

	void drag(int X, int Y, int ToX, int ToY)
	{
		explorer.FingerDown(X, Y, 0);
		// A first move a tenth of the way lets one frame see the finger moving before it jumps to
		// the end: from 300,900 towards 310,-1000 it lands at 301,710.
		explorer.FingerMove(X + (ToX - X) / 10, Y + (ToY - Y) / 10, 0);
		explorer.Update(16);
		explorer.FingerMove(ToX, ToY, 0);
		explorer.FingerUp(ToX, ToY, 0);
		explorer.Update(16);
		// Two seconds of updates let the scroll settle before the next tap.
		explorer.Update(2000);
	}

	@Test
	public void aTapOpensAFolderAndATappedFileIsReportedOnceWithItsMate()
	{
		open();
		assertEquals(songs, explorer.mCurrentDirectory);
		tap(70, 70);
		// The second call is false, so one tap is reported once only.
		assertTrue(explorer.FileClicked());
		assertFalse(explorer.FileClicked());
		String name = explorer.GetFile().mFile.getName();
		String mate = explorer.CheckForFileMate().mFile.getName();
		// The first five letters are the shared stem, such as song3; only the extension differs.
		assertEquals(name.substring(0, 5), mate.substring(0, 5));
		assertFalse(name.equals(mate));
	}

	@Test
	public void aDragScrollsWithinBoundsAndASwipeGoesBack()
	{
		open();
		// The explorer's icons follow listFiles order, five to a row.
		File[] files = songs.listFiles();
		// 12 files make three rows: the scroll stops when the third row is at the top
		drag(300, 900, 310, -1000);
		// Rows hold files 0 to 4, 5 to 9 and 10 to 11, so once the third row is at the top the
		// top-left icon is files[10].
		tap(70, 70);
		assertEquals(files[10], explorer.GetFile().mFile);
		// Dragging far down scrolls back no further than the first row.
		drag(300, 100, 310, 2000);
		tap(70, 70);
		assertEquals(files[0], explorer.GetFile().mFile);

		// A mostly sideways swipe, 150 px right and 5 px down, leaves the songs folder for its
		// parent.
		explorer.FingerDown(300, 500, 0);
		explorer.FingerMove(450, 505, 0);
		explorer.FingerUp(450, 505, 0);
		explorer.Update(16);
		assertEquals(folder.getRoot(), explorer.mCurrentDirectory);
	}

	@Test
	public void playKaraokePicksTheFirstCdgAndItsMp3()
	{
		// An mp3 comes first and the b mp3 has no cdg, so the pick has to skip it and pair the cdg
		// with the mp3 of the same name.
		explorer.mFilesFiltered.add("/s/b - song.mp3");
		explorer.mFilesFiltered.add("/s/a - song.cdg");
		explorer.mFilesFiltered.add("/s/a - song.mp3");
		explorer.PlayKaraoke();
		assertEquals("/s/a - song.cdg", explorer.tempKaraokeFile);
		assertEquals("/s/a - song.mp3", explorer.tempMp3File);
	}
}
