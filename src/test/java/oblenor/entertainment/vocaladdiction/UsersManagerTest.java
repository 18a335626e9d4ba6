/*
 * Checks that creating a playlist for a lowercase name adds it to both users whose names differ
 * from it only in case, and leaves the user with another name without one.
 */
package oblenor.entertainment.vocaladdiction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UsersManagerTest
{
	@Test
	public void createPlaylistAddsItToEveryUserOfThatNameWhateverItsCase()
	{
		UsersManager users = new UsersManager();
		users.AddUser("Ann", "ann.png");
		users.AddUser("ANN", "ann.png");
		users.AddUser("Bob", "bob.png");
		users.CreatePlaylist("ann", "Party", "party.png");
		assertEquals("Party", users.mUsers.get(0).mPlaylists.get(0).mName);
		assertEquals("Party", users.mUsers.get(1).mPlaylists.get(0).mName);
		assertEquals(0, users.mUsers.get(2).mPlaylists.size());
	}
}
