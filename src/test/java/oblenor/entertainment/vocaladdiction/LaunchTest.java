package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
		app.song("pop/lonely - no mp3", false);
		File zip = app.zip("zips/cher - believe.zip", "cher - believe.cdg", "cher - believe.mp3");
		app.zip("zips/not a song.zip", "readme.txt");

		VAActivity activity = app.launch();
		assertSame(activity.mSplashView, app.screen());
		app.ready();

		assertSame(activity.mMainMenuView, app.screen());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingbar).getVisibility());
		List<String> expected = new ArrayList<String>(List.of(abba.getPath(), legs.getPath(), zip.getPath()));
		Collections.sort(expected);
		File index = new File(activity.getFilesDir(), "index.txt");
		List<String> indexed = new ArrayList<String>(Files.readAllLines(index.toPath()));
		Collections.sort(indexed);
		assertEquals(expected, indexed);
	}
}
