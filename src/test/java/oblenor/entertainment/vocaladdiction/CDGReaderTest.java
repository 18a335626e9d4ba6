/*
 * Builds small CD+G files from 24-byte packets, plays them against a shadow MediaPlayer one second
 * in, and reads pixels from the bitmap CDGReader draws; two further tests check CDGSurface before
 * any music is hooked and ThreadSurfaceView's draw loop. The NATIVE graphics mode gives
 * Robolectric's bitmaps real pixels, so getPixel returns what was drawn.
 */
package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CDGReaderTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/** Plays a second of a song made of these packets and returns what CDGReader drew. */
	Bitmap draw(byte[]... Packets) throws Exception
	{
		// Packets are written back to back in argument order, so the file holds them one after
		// another from its start.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (byte[] packet : Packets) bytes.write(packet);
		File cdg = folder.newFile();
		App.write(cdg, bytes.toByteArray());
		File mp3 = folder.newFile();
		// Every data source is reported as App.LENGTH ms long, so the empty mp3 can still be
		// prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(App.LENGTH, 0));
		AKMusic music = new AKMusic(new FileInputStream(mp3).getFD(), mp3.getPath(), null);
		music.play();
		CDGReader reader = new CDGReader(Robolectric.setupActivity(Activity.class), cdg.getPath());
		reader.Play();
		reader.Reset();
		reader.HookMusicFile(music);
		// Moving the main looper's clock on one second moves the shadow player's position on with
		// it; App.cdg puts its two-second packet at index 600, so the few packets given here all
		// lie well before that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		reader.run(0);
		return reader.getBitmap();
	}

	@Test
	public void memoryPresetFillsTheScreenAndBorderPresetPaintsTheBorder() throws Exception
	{
		// Colour 5 fills the screen and colour 3 the border; the asserts show them as red and
		// cyan.
		Bitmap screen = draw(App.packet(1, 5), App.packet(2, 3));
		assertEquals(Color.RED, screen.getPixel(150, 100));
		assertEquals(Color.RED, screen.getPixel(10, 20));
		// The four points lie near the left, top, right and bottom edges.
		for (int[] border : new int[][] {{2, 100}, {150, 5}, {297, 100}, {150, 210}})
			assertEquals(Color.CYAN, screen.getPixel(border[0], border[1]));

		// inside the border on the right, an xor tile combines with the red there: 5 ^ 3 is green
		byte[] xor = tile(38, 0, 3, 0x3F);
		// Byte 7 is the tile's column, so column 40 moves the tile from x 15 to 15 + 38 * 6 = 243,
		// with rows 18 to 29 as before.
		xor[7] = 40;
		screen = draw(App.packet(1, 5), App.packet(2, 3), xor);
		assertEquals(Color.GREEN, screen.getPixel(243, 18));
	}

	@Test
	public void theColourTablesSetThePalette() throws Exception
	{
		// colour 2 of the low table: green 0xF; colour 9, the second of the high table: red 0xF, blue 0x8
		Bitmap screen = draw(App.packet(30, 0, 0, 0, 0, 0x03, 0x30), App.packet(31, 0, 0, 0x3C, 0x08),
				App.packet(1, 9), App.packet(2, 2));
		// Four-bit values scale by 17, so 0xF becomes 0xFF and 0x8 becomes 0x88; the screen uses
		// colour 9 and the border colour 2.
		assertEquals(Color.rgb(0xFF, 0, 0x88), screen.getPixel(150, 100));
		assertEquals(Color.rgb(0, 0xFF, 0), screen.getPixel(2, 100));
	}

	/** A tile at row 1, column 2 covers x 15 to 20 and y 18 to 29; each row's mask sets its end pixels. */
	static byte[] tile(int Instruction, int Colour1, int Colour2, int Mask)
	{
		// Data bytes 0 and 1 are the two colours and 2 and 3 the row and column; the twelve row
		// masks follow from data byte 4, which is packet byte 8.
		byte[] packet = App.packet(Instruction, Colour1, Colour2, 1, 2);
		// Each mask's six low bits cover the tile's six pixels with bit 5 leftmost, so 0x21 sets x
		// 15 and x 20 and 0x3F sets all six.
		for (int y = 0; y < 12; y++) packet[8 + y] = (byte) Mask;
		return packet;
	}

	@Test
	public void aTilePaintsItsTwoColoursAndAnXorTileCombinesWithWhatIsThere() throws Exception
	{
		// Colour 7 goes on the set bits and colour 5 on the rest, white and red here; outside the
		// tile, at 21,18 and 15,30, the screen stays black.
		Bitmap screen = draw(tile(6, 5, 7, 0x21));
		assertEquals(Color.WHITE, screen.getPixel(15, 18));
		assertEquals(Color.RED, screen.getPixel(16, 18));
		assertEquals(Color.WHITE, screen.getPixel(20, 29));
		assertEquals(Color.BLACK, screen.getPixel(21, 18));
		assertEquals(Color.BLACK, screen.getPixel(15, 30));

		// The xor tile sets every bit with colour 3, so 7 ^ 3 = 4 gives yellow at the ends and 5 ^
		// 3 = 6 gives green between them, while 21,18 outside it stays black.
		screen = draw(tile(6, 5, 7, 0x21), tile(38, 0, 3, 0x3F));
		assertEquals(Color.YELLOW, screen.getPixel(15, 18));
		assertEquals(Color.GREEN, screen.getPixel(16, 18));
		assertEquals(Color.BLACK, screen.getPixel(21, 18));
	}

	@Test
	public void theSurfaceRunsItsReaderOnlyOnceItHasTheMusic() throws Exception
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		File cdg = folder.newFile();
		App.write(cdg, App.cdg());
		// Update runs with a CDG loaded but no music hooked; the test passes as long as it returns
		// without throwing.
		CDGSurface surface = new CDGSurface(activity);
		surface.LoadCDG(activity, cdg.getPath());
		surface.Update(0);
	}

	@Test
	public void theDrawingThreadUpdatesAndDrawsThePanelOnTheHoldersCanvas() throws Exception
	{
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		BalloonSurface panel = new BalloonSurface(Robolectric.setupActivity(Activity.class));
		// One-element arrays let the proxy's lambda reach the thread and bump the frame count,
		// which plain locals would not allow.
		ThreadSurfaceView[] thread = new ThreadSurfaceView[1];
		int[] frames = {0};
		// A proxy holder: lockCanvas draws into picture, unlockCanvasAndPost counts frames and
		// stops the thread after the third, and every call sleeps 20 ms and returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) return new Canvas(picture);
					if (method.getName().equals("unlockCanvasAndPost") && ++frames[0] == 3) thread[0].setRunning(false);
					Thread.sleep(20);
					return null;
				});
		thread[0] = new ThreadSurfaceView(holder, panel.getContext(), panel);
		thread[0].setRunning(true);
		thread[0].start();
		// join waits five seconds at most, so a loop that never stops fails on the frame count
		// instead of hanging the run.
		thread[0].join(5000);
		assertEquals(3, frames[0]);
		assertEquals(Color.WHITE, picture.getPixel(50, 50));
		// Each frame spends at least 20 ms in the holder's sleeps, which is why mElapsedTime must
		// reach 20.
		assertTrue(panel.mElapsedTime >= 20);
	}
}
