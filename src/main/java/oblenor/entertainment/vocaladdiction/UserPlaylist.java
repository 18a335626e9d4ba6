/*
 * A named playlist with an icon name and an ordered song list. AddSong appends even duplicates;
 * RemoveSong removes the first entry equal to the argument, and since equals is not overridden
 * that means the same instance.
 */
package oblenor.entertainment.vocaladdiction;

import java.util.ArrayList;

public class UserPlaylist 
{
	String mName;
	String mIconName;
	ArrayList< FilePathAndName > mSongs;
	
	public UserPlaylist(String Name, String IconName)
	{
		mName = Name;
		mIconName = IconName;
		mSongs = new ArrayList< FilePathAndName >();
	}
	
	public void AddSong(FilePathAndName PathAndFile)
	{
		mSongs.add(PathAndFile);
	}
	
	public void RemoveSong(FilePathAndName PathAndFile)
	{
		mSongs.remove(PathAndFile);
	}
}
