/*
 * A named user with an icon name and an ordered list of playlists; AddPlaylist appends a new empty
 * playlist without checking for duplicate names.
 */
package oblenor.entertainment.vocaladdiction;

import java.util.ArrayList;

public class User {
	String mName;
	String mIconName;
	ArrayList< UserPlaylist > mPlaylists;
	
	public User(String Name, String IconName)
	{
		mName = Name;
		mIconName = IconName;
		mPlaylists = new ArrayList< UserPlaylist >();
	}
	
	public void AddPlaylist(String Name, String IconName)
	{
		UserPlaylist playlist = new UserPlaylist(Name, IconName);
		mPlaylists.add(playlist);
	}
}
