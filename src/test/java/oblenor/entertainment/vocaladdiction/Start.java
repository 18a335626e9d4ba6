package oblenor.entertainment.vocaladdiction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric on the folder of songs named by -Dsongs and saves the screen it
 * then shows, the main menu, as target/main-menu.png. Not part of the test run:
 * mvn test -Dtest=Start -Dsongs=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		VAActivity activity = new App(new File(System.getProperty("songs"))).start();
		View screen = activity.getWindow().getDecorView();
		// The picture has the size of the whole window, decor included.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory, which under mvn is the project folder.
		File png = new File("target/main-menu.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Each line of the index counts as one song.
		int songs = Files.readAllLines(new File(activity.getFilesDir(), "index.txt").toPath()).size();
		System.out.println("Found " + songs + " songs; saved the main menu as " + png.getAbsolutePath());
	}
}
