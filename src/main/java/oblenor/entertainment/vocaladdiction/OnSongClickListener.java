/*
 * Single-method callback receiving a type string, a name string and an int group.
 */
package oblenor.entertainment.vocaladdiction;

//Custom onClick
public interface OnSongClickListener 
{
	void OnSongClickListener(String Type, String Name, int Group);
}
