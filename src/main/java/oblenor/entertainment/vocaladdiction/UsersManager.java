/*
 * Keeps users in insertion order. CreatePlaylist matches user names ignoring case and adds a
 * separate new playlist to every matching user, so each duplicate-named user gets one; no match
 * does nothing.
 */
package oblenor.entertainment.vocaladdiction;

import java.util.ArrayList;

public class UsersManager {
	ArrayList< User > mUsers;
	
	public UsersManager(){
		mUsers = new ArrayList< User >();
	}
	
	public void AddUser(String Name, String IconName){
		User user = new User(Name, IconName);
		mUsers.add(user);
	}
	
	public void CreatePlaylist(String UserName, String PlaylistName, String IconName){
		for(int i=0; i < mUsers.size(); i++){
			if(mUsers.get(i).mName.equalsIgnoreCase(UserName)){
				UserPlaylist playlist = new UserPlaylist(PlaylistName, IconName);
				mUsers.get(i).mPlaylists.add(playlist);
			}
		}
	}
	
	
	
}
