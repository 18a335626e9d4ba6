/*
 * Exercises the song list through App against four songs in three folders, two sharing a name: the
 * sorted list with letter headers, the first-launch prompt, the index file and when it is
 * rewritten, search, the playlist and the back key. A relaunch keeps the old index, so a song
 * added later shows only after music mode, the menu item or the settings dialog's positive button
 * rescans.
 */
package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SongListTest
{
	/**
	 * The abba song in both pop and more shows once, and each letter header comes right before its
	 * songs.
	 */
	static final List<String> SORTED = List.of("a", "abba - waterloo", "b", "beatles - help", "c", "cher - believe");

	@Rule public TemporaryFolder folder = new TemporaryFolder();

	App app;
	File abba;

	@Before
	public void songs() throws Exception
	{
		app = new App(folder.getRoot());
		app.song("rock/cher - believe", true);
		abba = app.song("pop/abba - waterloo", true);
		app.song("rock/beatles - help", true);
		app.song("more/abba - waterloo", true);
	}

	View view(int Id)
	{
		return app.activity.findViewById(Id);
	}

	boolean indexed(String Name) throws Exception
	{
		// The index holds song paths, so a piece of the song's name shows whether it was indexed.
		return Files.readString(new File(app.activity.getFilesDir(), "index.txt").toPath()).contains(Name);
	}

	@Test
	public void karaokeModeSortsWithLetterHeadersAndPromptsOnTheFirstLaunchOnly() throws Exception
	{
		app.start();
		// The start-here prompt shows on the first launch and is gone after a relaunch.
		assertEquals(View.VISIBLE, view(R.id.start_here).getVisibility());
		app.click(R.id.karaoke_mode);
		assertSame(app.activity.mSonglistView, app.screen());
		assertEquals(SORTED, app.names());

		app.relaunch();
		assertEquals(View.GONE, view(R.id.start_here).getVisibility());
	}

	@Test
	public void aSecondLaunchReadsTheIndexAndANewSongShowsAfterARescan() throws Exception
	{
		app.start();
		app.song("dido - thank you", true);
		// The relaunch reads the existing index, so dido stays missing until music mode rescans.
		app.relaunch();
		assertFalse(indexed("dido"));
		app.click(R.id.music_mode);
		app.rescanned();
		assertTrue(indexed("dido"));
	}

	/** Also shows that karaoke mode sorts the songs and adds their headers again after a rescan. */
	@Test
	public void theMenuItemTheSettingsDialogAndMusicModeRescan() throws Exception
	{
		app.start();
		app.click(R.id.karaoke_mode);
		app.song("dido - thank you", true);
		shadowOf(app.activity).clickMenuItem(R.id.action_settings);
		app.rescanned();
		app.click(R.id.karaoke_mode);
		// The rescan sorted the new song in under its own d header.
		assertEquals(List.of("a", "abba - waterloo", "b", "beatles - help", "c", "cher - believe", "d", "dido - thank you"), app.names());
		app.activity.onBackPressed();

		app.song("eagles - desperado", true);
		app.click(R.id.settings);
		// The negative button closes the dialog without a rescan, leaving eagles out of the index.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(indexed("eagles"));
		app.click(R.id.settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.rescanned();
		assertTrue(indexed("eagles"));

		app.song("fleetwood - dreams", true);
		app.click(R.id.music_mode);
		app.rescanned();
		assertTrue(indexed("fleetwood"));
	}

	void filtered(int Count)
	{
		// The row count is polled, since filtering may not be done when the triggering call
		// returns.
		App.waitFor(() -> app.rows().size() == Count);
	}

	@Test
	public void searchNeedsEveryWordAndBackClearsItFirst() throws Exception
	{
		app.start();
		app.click(R.id.karaoke_mode);
		EditText search = (EditText) view(R.id.search_box);
		search.setText("help beat");
		// Both words must occur, in any order, and the results carry no letter header.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		filtered(1);
		assertEquals(List.of("beatles - help"), app.names());
		search.setText("help waterloo");
		// The search button runs the search too; no song holds both words.
		app.click(R.id.search_button);
		filtered(0);
		search.setText("abba");
		// Losing focus also runs the search.
		search.getOnFocusChangeListener().onFocusChange(search, false);
		filtered(1);

		// The first back clears the search and stays on the list; only the second leaves it.
		app.activity.onBackPressed();
		filtered(SORTED.size());
		assertSame(app.activity.mSonglistView, app.screen());
		assertEquals("", search.getText().toString());
		app.activity.onBackPressed();
		assertSame(app.activity.mMainMenuView, app.screen());
	}

	@Test
	public void thePlaylistAddsRemovesPlaysAndIsKept() throws Exception
	{
		app.start();
		app.click(R.id.karaoke_mode);
		LinearLayout playlist = (LinearLayout) view(R.id.playlist);
		// With the playlist panel closed, tapping a row adds nothing.
		app.row(abba).performClick();
		assertEquals(0, playlist.getChildCount());
		app.click(R.id.menu);
		assertEquals(View.VISIBLE, view(R.id.playlist_layout).getVisibility());
		app.row(abba).performClick();
		// A condition that always holds makes waitFor idle the main looper just once.
		App.waitFor(() -> true);
		assertEquals(1, playlist.getChildCount());
		assertEquals("abba - waterloo", ((TextView) playlist.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// Tapping a playlist entry removes it.
		playlist.getChildAt(0).performClick();
		App.waitFor(() -> playlist.getChildCount() == 0);
		app.row(abba).performClick();
		app.click(R.id.menu);
		// The second menu click hides the panel as GONE.
		assertEquals(View.GONE, view(R.id.playlist_layout).getVisibility());

		// After the relaunch the one kept entry is back, and its play button opens the player.
		app.relaunch();
		app.click(R.id.karaoke_mode);
		app.click(R.id.menu);
		LinearLayout kept = (LinearLayout) view(R.id.playlist);
		assertEquals(1, kept.getChildCount());
		kept.getChildAt(0).findViewById(R.id.play).performClick();
		App.waitFor(() -> true);
		assertSame(app.activity.mKaraokeView, app.screen());
	}

	@Test
	public void aLongPressOnThePlaylistNameOpensThePopup() throws Exception
	{
		app.start();
		app.click(R.id.karaoke_mode);
		// A long press on the playlist name opens the popup window.
		view(R.id.playlist_name).performLongClick();
		assertTrue(app.activity.mPpw.isShowing());
	}

	void backKey()
	{
		// A down event then an up event make one press of the back key.
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		App.waitFor(() -> true);
	}

	@Test
	public void backGoesToTheScreenBeforeAndFinishesAtTheFirst() throws Exception
	{
		app.start();
		app.play(abba);
		// Back from the player returns to the list and stops the music playing.
		backKey();
		assertSame(app.activity.mSonglistView, app.screen());
		assertFalse(app.player().isPlaying());
		app.click(R.id.back);
		assertSame(app.activity.mMainMenuView, app.screen());
		assertFalse(app.activity.isFinishing());
		// The main menu is the first screen, so back there finishes the activity, while the back
		// button from the list only returned to it.
		backKey();
		assertTrue(app.activity.isFinishing());
	}
}
