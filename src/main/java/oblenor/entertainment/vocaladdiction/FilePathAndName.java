/*
 * Pairs a file path with a display name and orders instances by that name. When the path contains
 * "/", the name is the text after the last "/" minus its last four characters, with the fixed
 * prefix removed wherever it occurs, so "/sd/Song.cdg" gives "Song". Otherwise the name is the
 * path itself.
 */
package oblenor.entertainment.vocaladdiction;

import java.util.Comparator;

public class FilePathAndName implements Comparable<FilePathAndName>
{
	public String mPath = "";
	public String mName = "";

	public FilePathAndName(String Path)
	{
		mPath = Path;
		mName = Path;
		if(mPath != null)
		{			
			if(mPath.contains("/"))
			{
				mName = CustomTrim(Path, "Zoom Karaoke - ");
			}
		}
	}
		
	private String CustomTrim(String Name, String PrefixToRemove)
	{
		// A last segment shorter than four characters makes substring throw
		// StringIndexOutOfBoundsException.
		return Name.substring(Name.lastIndexOf("/") + 1, Name.length() - 4).replace(PrefixToRemove, "");
	}
	
	@Override
    public String toString()
    {
        return mName + ":" + mPath;
    }
	
	@Override
	public int compareTo(FilePathAndName b) {
		return FilePathAndName.Comparators.NAME.compare(this, b);
	}
	
	/**
	 * Comparators ordering by display name.
	 */
	public static class Comparators {
		 
		public static Comparator<FilePathAndName> NAME = new Comparator<FilePathAndName>() {
			@Override
			public int compare(FilePathAndName o1, FilePathAndName o2) {
				return o1.mName.compareTo(o2.mName);
			}
		};
	}
}
