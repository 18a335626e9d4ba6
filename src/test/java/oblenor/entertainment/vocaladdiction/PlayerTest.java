/*
 * Plays a song on the app's player screen and follows it with Robolectric's clock: App.play moves
 * the main looper on, the shadow MediaPlayer's position moves with it, and the seek bar and the
 * drawn CD+G screen must match that position. Songs use App.cdg, which switches the screen from
 * colour 1 to colour 4 at two seconds, seen here as light grey before and yellow after. Further
 * tests cover stop, the song's end, seeking, leaving and returning, zipped songs, mp3s that fail
 * and the controls hiding by themselves.
 */
package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	App app;

	/** Starts the app on one song, and plays it if Play is true. */
	File start(boolean Play) throws Exception
	{
		app = new App(folder.getRoot());
		File song = app.song("abba - waterloo", true);
		app.start();
		if (Play) app.play(song);
		return song;
	}

	SeekBar seekBar()
	{
		return (SeekBar) app.activity.findViewById(R.id.seekBar);
	}

	/** The seek bar follows the music, and the graphics are those of its position. */
	void assertFollowsMusic(int Position, int Colour)
	{
		// Polls until the seek bar reaches exactly this position before the screen is drawn.
		App.waitFor(() -> seekBar().getProgress() == Position);
		assertEquals(Colour, app.draw().getPixel(150, 100));
	}

	@Test
	public void playShowsThePlayerAndFollowsTheMusic() throws Exception
	{
		start(true);
		assertSame(app.activity.mKaraokeView, app.screen());
		assertTrue(app.player().isPlaying());
		// The seek bar's range is the song's length, the 10000 ms App reports for every mp3.
		assertEquals(App.LENGTH, seekBar().getMax());
		App.play(1500);
		// 1500 ms is before the two-second switch and 2500 ms after it.
		assertFollowsMusic(1500, Color.LTGRAY);
		App.play(1000);
		assertFollowsMusic(2500, Color.YELLOW);
	}


	@Test
	public void stopAndTheSongsEndShowTheListAgain() throws Exception
	{
		File song = start(true);
		App.play(1000);
		// The song's fade timer is taken before stop, so the assert below checks that very
		// instance.
		FadeTimer fade = app.activity.mFadeTimer;
		app.click(R.id.stop);
		assertSame(app.activity.mSonglistView, app.screen());
		assertFalse(app.player().isPlaying());
		assertFalse("the song's fade timer is cancelled already", fade.cancel());

		// Played again, the song runs on to 500 ms before its 10000 ms end, and the list must then
		// return with the player stopped.
		app.play(song);
		App.play(App.LENGTH - 500);
		App.waitFor(() -> app.screen() == app.activity.mSonglistView);
		assertFalse(app.player().isPlaying());
	}

	@Test
	public void seekingReplaysTheGraphicsAndPlaysOn() throws Exception
	{
		start(true);
		App.play(500);
		assertFollowsMusic(500, Color.LTGRAY);
		// The seek goes through the seek bar's own listener, as a drag would: start tracking, move
		// to 2500, stop tracking.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar()).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar());
		seekBar().setProgress(2500);
		listener.onStopTrackingTouch(seekBar());
		App.waitFor(() -> app.player().getCurrentPosition() == 2500);
		// Right after the seek a dialog shows and the music waits.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(app.player().isPlaying());

		// Replaying the graphics up to 2500 ms passes the colour 4 preset at two seconds, so the
		// screen is yellow though the music has not run on.
		assertEquals(Color.YELLOW, app.draw().getPixel(150, 100));
		App.waitFor(() -> !dialog.isShowing());
		// Once the dialog closes by itself, the music plays on.
		assertTrue(app.player().isPlaying());
	}

	/** Also shows that the seek bar follows the song again after onStop, once it is set up anew. */
	@Test
	public void leavingPausesAndComingBackSetsTheSongUpAgain() throws Exception
	{
		start(true);
		App.play(1500);
		app.controller.pause();
		assertFalse(app.player().isPlaying());
		app.controller.stop();
		// The player count before returning shows that exactly one new MediaPlayer is made.
		int players = app.players.size();

		app.controller.restart().start().resume();
		assertEquals(players + 1, app.players.size());
		assertTrue(app.player().isPlaying());
		App.play(3000);
		// After 1500 ms on the old player and 3000 on the new one the seek bar reads 3000, so the
		// new player runs from the song's start.
		assertFollowsMusic(3000, Color.YELLOW);

		// closing the app ends its timer
		Timer timer = app.activity.mTimer;
		app.controller.pause().stop().destroy();
		// A java.util.Timer rejects schedule with IllegalStateException once cancelled, so this
		// shows destroy cancelled the activity's timer.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 0));
	}

	@Test
	public void aSongInAZipPlaysFromWhatIsUnpacked() throws Exception
	{
		app = new App(folder.getRoot());
		// The readme comes first, so the song's entries must be picked out from among other
		// entries.
		File zip = app.zip("cher - believe.zip", "readme.txt", "cher - believe.cdg", "cher - believe.mp3");
		app.start();
		app.play(zip);
		assertSame(app.activity.mKaraokeView, app.screen());
		assertTrue(app.player().isPlaying());
		App.play(2500);
		assertFollowsMusic(2500, Color.YELLOW);
	}

	@Test
	public void anMp3ThatCannotBeOpenedOrPlayedLeavesTheList() throws Exception
	{
		File song = start(false);
		File mp3 = new File(song.getPath().replace(".cdg", ".mp3"));
		assertTrue(mp3.delete());
		app.play(song);
		// With the mp3 gone the song never reaches the player screen, and a toast reports the
		// error.
		assertSame(app.activity.mSonglistView, app.screen());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Loading"));

		// the media player knows no such song: AKMusic reports an error
		App.write(mp3, new byte[] {1});
		// With no media info the shadow MediaPlayer cannot set the file up, so AKMusic's setup
		// fails though the file exists.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> null);
		app.play(song);
		assertSame(app.activity.mSonglistView, app.screen());
	}

	@Test
	public void theControlsHideByThemselvesAndATapShowsOrHidesThem() throws Exception
	{
		start(true);
		View controls = app.activity.findViewById(R.id.controls);
		long started = System.nanoTime();
		assertEquals(View.VISIBLE, controls.getVisibility());
		App.waitFor(() -> controls.getVisibility() == View.INVISIBLE);
		// waitFor sleeps in real time, so at least 4.9 s of wall time pass before the controls
		// hide.
		assertTrue(System.nanoTime() - started >= 4_900_000_000L);
		// Each tap on the click view toggles the controls.
		app.click(R.id.clickView);
		assertEquals(View.VISIBLE, controls.getVisibility());
		app.click(R.id.clickView);
		assertEquals(View.INVISIBLE, controls.getVisibility());
	}
}
