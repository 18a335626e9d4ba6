/*
 * Starts the app on a temporary storage folder and checks what launching shows and writes: the
 * splash comes first, then the main menu once the scan hides its loading text, the scan's index
 * lists only playable songs, and the karaoke button shows its image above a fading mirror image.
 */
package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void splashThenMainMenuAndTheScanListsSongs() throws Exception
	{
		App app = new App(folder.getRoot());
		File abba = app.song("pop/abba - waterloo", true);
		File legs = app.song("Extra Songs/zz top - legs", true);
		// A .cdg with no .mp3 beside it, and a zip holding no song, are both kept out of the
		// expected index.
		app.song("pop/lonely - no mp3", false);
		File zip = app.zip("zips/cher - believe.zip", "cher - believe.cdg", "cher - believe.mp3");
		app.zip("zips/not a song.zip", "readme.txt");

		VAActivity activity = app.launch();
		assertSame(activity.mSplashView, app.screen());
		app.ready();

		assertSame(activity.mMainMenuView, app.screen());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingbar).getVisibility());
		// Loose songs are indexed by their .cdg path and zipped ones by the zip's path; both lists
		// are sorted, so the order the scan writes in does not matter.
		List<String> expected = new ArrayList<String>(List.of(abba.getPath(), legs.getPath(), zip.getPath()));
		Collections.sort(expected);
		File index = new File(activity.getFilesDir(), "index.txt");
		List<String> indexed = new ArrayList<String>(Files.readAllLines(index.toPath()));
		Collections.sort(indexed);
		assertEquals(expected, indexed);
	}

	/**
	 * NATIVE graphics mode gives decoded and drawn bitmaps real pixels to compare.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theKaraokeButtonShowsItsImageOverItsFadingMirrorImage() throws Exception
	{
		VAActivity activity = new App(folder.getRoot()).start();
		Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.va2);
		ImageButton karaoke = (ImageButton) activity.findViewById(R.id.karaoke_mode);
		Bitmap shown = ((BitmapDrawable) karaoke.getDrawable()).getBitmap();
		int height = image.getHeight();
		assertEquals(2 * height, shown.getHeight());
		// One column down the middle compares the top half with the source and the bottom half
		// with its mirror.
		int x = image.getWidth() / 2;
		for (int y = 0; y < height; y++)
		{
			assertEquals(image.getPixel(x, y), shown.getPixel(x, y));
			int alpha = Color.alpha(image.getPixel(x, y));
			// Row y mirrors to row 2h - 1 - y, so with a height of 100 row 0 meets row 199.
			int mirrored = Color.alpha(shown.getPixel(x, 2 * height - 1 - y));
			assertEquals(alpha > 0, mirrored > 0);
			// The fade keeps at most half the alpha, so a mirrored pixel is visible exactly where
			// the source pixel is, yet never fully opaque.
			assertTrue(mirrored < 255);
		}
	}
}
