/*
 * Builds and keeps the karaoke song list. LoopThroughFiles walks storage recursively, skipping
 * folders whose lowercase name contains an ignored string. FilterExtension adds each .cdg file
 * with a matching .mp3 beside it, and each .zip holding a .cdg entry, to mFilesFiltered.
 * SortFilteredFileName sorts the list and drops repeated names. SaveIndexFile and LoadIndexFile
 * keep the list in index.txt in the app's files folder, and UnzipToTemp extracts a zipped song
 * there as data.1 and data.2.
 */
package oblenor.entertainment.vocaladdiction;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AKFileOperations {
	boolean DEBUG = false;
	File mExternalRootFile;
	File mExternalSDRootFile;
	File mRootFile;
	ArrayList<String> mFiles;
	ArrayList<FilePathAndName> mFilesFiltered;
	ArrayList<String> mFilesFilteredNamesOnly;
	final Activity mAct;
	TextView mInfoDisplay = null;
	ProgressBar mBarDisplay = null;
	
	public AKFileOperations(Activity Act, TextView InfoDisplay, ProgressBar BarDisplay) {
		mAct = Act;
		mFilesFiltered = new ArrayList<FilePathAndName>();
		mFilesFilteredNamesOnly = new ArrayList<String>();
		mFiles = new ArrayList<String>();
		mExternalRootFile = Environment.getExternalStorageDirectory();
		
		// Two levels up from external storage is used unless that is the filesystem root, whose
		// name is empty. "/mnt/sdcard" gives "/" and falls back to "/mnt", while
		// "/storage/emulated/0" gives "/storage".
		mExternalSDRootFile = Environment.getExternalStorageDirectory().getParentFile().getParentFile();
		String name = mExternalSDRootFile.getName();
		if (name.length() < 1) {
			mExternalSDRootFile = Environment.getExternalStorageDirectory().getParentFile();	
		}
		
		mRootFile = Environment.getRootDirectory();
		mInfoDisplay = InfoDisplay;
		mBarDisplay = BarDisplay;
	}
	public void FileSearchingDone() {
		if (mInfoDisplay != null) {
			mInfoDisplay.setVisibility(View.INVISIBLE);
		}
		
		if (mBarDisplay != null) {
			mBarDisplay.setVisibility(View.INVISIBLE);
		}
	}
	public void LoopThroughFiles(File Directory, final String[] IgnoredDirectories) {
		if (Directory != null && Directory.isDirectory()) {
			final File[] tempFiles = Directory.listFiles();
			
			if (tempFiles != null) {
				for (int i = 0; i < tempFiles.length; i++) {
					final int tempI = i;
					Log.d("AKFile", tempFiles[i].getName());
					
					// Ignored names are matched as substrings of the lowercased folder name, so
					// they take effect only when given in lowercase.
					if (tempFiles[i].isDirectory()) {
						boolean isAnIgnoredDirectory = false;
						for (int d1 = 0; d1 < IgnoredDirectories.length; d1++) {
							if (tempFiles[i].getName().toLowerCase(Locale.US).contains(IgnoredDirectories[d1])) {
								isAnIgnoredDirectory = true;
								break;
							}
						}
						
						if (!isAnIgnoredDirectory) {
							LoopThroughFiles(tempFiles[i], IgnoredDirectories);
						}
					} else if (tempFiles[i].isFile()) {
						FilterExtension(new String[]{".cdg", ".zip"}, tempFiles[i].getPath());
						
						if (mInfoDisplay != null) {
							// Views may only be changed on the UI thread, so the file name is
							// posted there, which lets the walk run on another thread. tempI is a
							// final copy of i for the Runnable.
							mAct.runOnUiThread(new Runnable() {
							     public void run() {
							    	 mInfoDisplay.setText(tempFiles[tempI].getName());
							     }
							     
							});
						}
						if (DEBUG == true) Log.d("AKFileOp", "File: " + tempFiles[i].getPath());
					}
				}
			}
		}
	}
	
	public void SortFiles() {
		Collections.sort(mFiles);
	}
	
	
	public void FilterExtension(String[] Extensions, String Filename) {
		String tempString;
		FilePathAndName tempFileName;
		// Only the last four characters are compared, ignoring case, so "/x/Song.CDG" matches
		// ".cdg".
		tempString = Filename.substring(Filename.length() - 4, Filename.length());
		for(int e = 0; e < Extensions.length; e++) {
			if (tempString.equalsIgnoreCase(Extensions[e])) {
				if (Extensions[e].equalsIgnoreCase(".zip")) {
					if (CheckInZipForCDG(Filename)) {
							tempFileName = new FilePathAndName(Filename);
							mFilesFiltered.add(tempFileName);
					}	
				} else {
					// The extension alone is swapped, as PlayCDG does to find the song's mp3.
					String mp3Checker = Filename.substring(0, Filename.length() - 4) + ".mp3";
					File  mp3File = new File(mp3Checker);
					
					// For "/x/Song.CDG" this checks "/x/Song.mp3", and the .cdg is listed only if
					// that file exists.
					if (mp3File.exists()) {
						tempFileName = new FilePathAndName(Filename);
						mFilesFiltered.add(tempFileName);
					}
				}
			}
		}

	}
	
	public void SortFilteredFileName() {
		Collections.sort(mFilesFiltered);
		RemoveDuplicates();
	}
	/**
	 * Removes an entry whose mName equals the last kept name, so only equal names that sit next to
	 * each other collapse to the first. SortFilteredFileName runs it after sorting. i--
	 * re-examines the element that moves into the freed slot.
	 */
	public void RemoveDuplicates() {
		String lastName = "";
		FilePathAndName tempFilePathAndName;
		for (int i = 0; i < mFilesFiltered.size(); i++) {
			tempFilePathAndName = mFilesFiltered.get(i);
			if (tempFilePathAndName.mName.equals(lastName)) {
				mFilesFiltered.remove(i);
				i--;
			} else {
				lastName = tempFilePathAndName.mName;
			}
		}
	}
	/**
	 * Returns true at the first entry name ending in ".cdg", ignoring case. A zip that cannot be
	 * opened or read counts as false, and the finally block closes the archive on every path,
	 * including the early return.
	 */
	public boolean CheckInZipForCDG(String ZipFile1) {
		ZipFile zipFile = null;
				
		try {
			zipFile = new ZipFile(ZipFile1);

			Enumeration<? extends ZipEntry> e = zipFile.entries();

			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				
				String entryName = entry.getName();
				if (entryName.toLowerCase(Locale.US).endsWith(".cdg")) {
					return true;
				}
			}
		} catch (IOException err) {
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
					zipFile = null;
				}
			} catch (IOException err) {
			}
		}
		
		return false;
	}
	public void UnzipToTemp(Context TheContext, String ZipFile1) {
		ZipFile zipFile = null;
		
		// Old outputs are deleted first, so a zip lacking a .cdg or .mp3 entry leaves that file
		// absent instead of holding the previous song's data.
		File tempFile = new File(TheContext.getFilesDir(), "data.1");
		tempFile.delete();
		tempFile = new File(TheContext.getFilesDir(), "data.2");
		tempFile.delete();
		
		File file = new File(ZipFile1);
		try {
			zipFile = new ZipFile(file);

			Enumeration<? extends ZipEntry> e = zipFile.entries();

			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				String entryName;
				FileOutputStream fos;
				
				if (entry.getName().toLowerCase().endsWith(".cdg")) {
					// Opening and closing the output here creates or empties data.1 before the
					// entry is copied.
					fos = TheContext.openFileOutput("data.1", Context.MODE_PRIVATE);
					fos.close();
					entryName = "data.1";
				} else if (entry.getName().toLowerCase().endsWith(".mp3")){
					fos = TheContext.openFileOutput("data.2", Context.MODE_PRIVATE);
					fos.close();
					entryName = "data.2";
				} else {
					// Entries of any other kind are passed over.
					continue;
				}

				// Copies the entry in 1024-byte chunks; if several entries share an extension, the
				// last one copied is the one left in the file.
				if (!entry.isDirectory()) {
					BufferedInputStream bis = new BufferedInputStream(
							zipFile.getInputStream(entry));

					int size;
					byte[] buffer = new byte[1024];
					
					fos = TheContext.openFileOutput(entryName, Context.MODE_PRIVATE);
					BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

					while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}

					bos.close();
					bis.close();
				}
			}

		} catch (IOException err) {
			// An unreadable zip is only logged, so callers find the outputs missing rather than
			// receiving an error.
			Log.e("ZipError", "Error opening zip file" + err);
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
					zipFile = null;
				}
			} catch (IOException err) {
			}
		}
	}
	/**
	 * Writes one path per line with the platform line separator, replacing any earlier index;
	 * write errors are ignored.
	 */
	public void SaveIndexFile() {
    	try{
    	    String stb = System.getProperty("line.separator");

    		File fileIndex = new File(mAct.getFilesDir() + File.separator + "index.txt");
    	    BufferedWriter w = new BufferedWriter(new FileWriter(fileIndex));

    	    for(int i = 0; i < mFilesFiltered.size(); i++) {
    	    	w.write(mFilesFiltered.get(i).mPath + stb);
    	    }

    	    w.flush();
    	    w.close();
    	}catch (IOException e){  
    	}
	}
	public boolean DeleteIndexFile() {
    	boolean returnBoolean = false;

    	try{		
    		File fileIndex = new File(mAct.getFilesDir()  + File.separator + "index.txt");
    		if (fileIndex.exists()) {
    			returnBoolean = fileIndex.delete();
    		}
    		
    	}catch (Exception e){  
    	}
    	
    	// True only when the index file was there and is now deleted.
    	return returnBoolean;
	}
	/**
	 * Appends each line as an entry without clearing mFilesFiltered first. Returns true only when
	 * the file existed and was read without an IOException.
	 */
	public boolean LoadIndexFile() {
    	boolean returnBoolean = false;

    	try {
			File IndexFile = new File(mAct.getFilesDir() + File.separator + "index.txt");
    		if (IndexFile.exists()) {
    			String strLine;
    			BufferedReader br = new BufferedReader(new FileReader(IndexFile));
    			while ((strLine = br.readLine()) != null)   {
    				mFilesFiltered.add(new FilePathAndName(strLine));
    			}
    			br.close();
    			
    			returnBoolean = true;
    		}
    	}catch (IOException e){  
    	}
    	
    	return returnBoolean;
	}
}
