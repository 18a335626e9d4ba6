/*
 * Shows one storage folder as a grid of named tiles inside a fixed rectangle, and lets touches
 * open folders, swipe back to the parent, scroll, and select files. Touch callbacks only record
 * the gesture and request a state in mNewState. Update applies that request on its next call, then
 * does the work for the state, such as opening a clicked folder or sliding away the previous
 * folder's tiles, which GenerateFolder keeps in mLastFiles. Callers poll FileClicked and GetFile
 * for a selection.
 */
package oblenor.entertainment.vocaladdiction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AKExplorer {
	/**
	 * Clicking waits for taps or swipes, Scrolling moves the grid with the finger, and OpenFolder
	 * and CloseFolder run timed slide animations.
	 */
	public enum ExplorerState {
		Clicking,
		Scrolling,
		CloseFolder,
		OpenFolder, 
	}
	public File mRootFile;
	public File mCurrentDirectory;
	public ArrayList<String> mFiles;
	public ArrayList<String> mFilesFiltered;
	private ArrayList<AKExplorerFile> mLastFiles;
	private ArrayList<AKExplorerFile> mCurrentFiles;
	private String[] mIconExtensions;
	private Bitmap[] mIcons;
	private int mSpacing = 20;
	private int mItemsPerRow = 5;
	private RectF mRect;
	private RectF mIconRect;
	private boolean mFingerDown;
	private int mFingerDownID;
	private int mFingerDownX;
	private int mFingerDownY;
	private int mFingerX;
	private int mFingerY;
	private int mFingerLastX;
	private int mFingerLastY;
	private Paint mPaint;
	private boolean mFileClicked;
	public AKExplorerFile mCurrentSelectedFile;
	private int mMaxScroll;
	private int mScrollOffset;
	private int mBackGroundColor;
	private boolean mUserSwipeClosed;
	/**
	 * Milliseconds left in which a sideways drag still counts as a swipe back; set to 400 on
	 * touch-down and counted down by Update while Clicking.
	 */
	private int mSwipeTimer;
	private int mMoveTimer;
	ExplorerState mState = ExplorerState.Clicking;
	ExplorerState mNewState = ExplorerState.Clicking;
	
	String tempKaraokeFile;
	String tempMp3File;
	
	public AKExplorer(Bitmap[] Icons, String[] IconExtensions, RectF ViewRect) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(4f);
		mRect = ViewRect;		
		mCurrentFiles = new ArrayList<AKExplorerFile>();
		mLastFiles = new ArrayList<AKExplorerFile>();
		
		// Tile side chosen so five tiles and six gaps fill the width: a 620-wide view gives (620 -
		// 6 * 20) / 5 = 100.
		float width = (mRect.width() - ((mItemsPerRow + 1) * mSpacing)) / mItemsPerRow;
		mIconRect = new RectF(0, 0, width, width);
		mIcons = Icons;
		mIconExtensions = IconExtensions;
		
		mRootFile = Environment.getExternalStorageDirectory();

		mFiles = new ArrayList<String>();
		mFilesFiltered = new ArrayList<String>();
		GenerateFolder(mRootFile);
	}
	/**
	 * Returns the first entry of mIconExtensions that contains the extension, ignoring case, so
	 * ".cdg" matches ".cdg". An unmatched extension falls back to 1, the same id GenerateFolder
	 * gives names without a period.
	 */
	private int GetIndexForIcon(String Extension) {
		for (int i = 0; i < mIconExtensions.length; i++) {
			if (mIconExtensions[i].toLowerCase(Locale.US).contains(Extension.toLowerCase(Locale.US))) {
				return i;
			}
		
		}
		return 1;
	}
	/**
	 * Walks the tree depth first and appends every regular file's path to mFiles; folders that
	 * cannot be listed are skipped.
	 */
	private void LoopThroughFiles(File Directory) {
		if (Directory.isDirectory()) {
			File[] tempFiles = Directory.listFiles();
			if (tempFiles != null) {
				for (int i = 0; i < tempFiles.length; i++) {
					if (tempFiles[i].isDirectory()) {
						LoopThroughFiles(tempFiles[i]);
					} else if (tempFiles[i].isFile()) {
						mFiles.add(tempFiles[i].getPath());
					}
				}
			}
		}
	}
	/**
	 * Adds the lowercased path once for each extension it ends with, appending to whatever
	 * mFilesFiltered already holds.
	 */
	private void FilterExtension(String[] Extensions) {
		for(int i = 0; i < mFiles.size(); i++) {
			String tempString = mFiles.get(i).toLowerCase(Locale.US);
			for(int e = 0; e < Extensions.length; e++) {
				if (tempString.endsWith(Extensions[e].toLowerCase(Locale.US))) {
					mFilesFiltered.add(tempString);
				}
			}
		}
	}
	/**
	 * Takes the first filtered path containing ".cdg", then the first ".mp3" path whose bare name,
	 * between the last slash and last period, occurs in it; "/a/song.mp3" gives "song". Setting i
	 * to the size ends each loop early, and both results stay empty when nothing matches.
	 */
	public void PlayKaraoke() {
		String tempString = "";
		tempKaraokeFile = "";
		for(int i = 0; i < mFilesFiltered.size(); i++) {	
			tempString = mFilesFiltered.get(i).toLowerCase(Locale.US);
			if (tempString.contains(".cdg")) {
				tempKaraokeFile = tempString;
				i = mFilesFiltered.size();
			}
		}
		tempMp3File = "";
		for(int i = 0; i < mFilesFiltered.size(); i++) {			
			String tempMp3 = mFilesFiltered.get(i).toLowerCase(Locale.US);
			if (tempMp3.contains(".mp3")) {
				String tempName = tempMp3.substring(tempMp3.lastIndexOf("/") + 1, tempMp3.lastIndexOf("."));
				// compared against the last name examined by the first loop
				if (tempString.contains(tempName)) {
					tempMp3File = tempMp3;
					i = mFilesFiltered.size();
				}
			}
		}	
	}
	/**
	 * Rebuilds the grid only for a folder that can be listed; otherwise every field keeps its
	 * value.
	 */
	public void GenerateFolder(File ADirectory) {
		
		if (ADirectory.isDirectory()) {
			File[] tempFiles = ADirectory.listFiles();
			if (tempFiles != null) {
				mCurrentDirectory = ADirectory;
				mScrollOffset = 0;
				// Lowest scroll offset; it is negative because content moves up. With 12 entries
				// and 100-pixel tiles it is -(20 + (12 / 5) * 120) = -260.
				mMaxScroll = (int) -(mSpacing + (tempFiles.length / mItemsPerRow) * (mIconRect.height() + mSpacing));
				// The old tiles are kept so Update and Draw can slide them away during OpenFolder
				// or CloseFolder.
				mLastFiles = mCurrentFiles;
				mCurrentFiles = new ArrayList<AKExplorerFile>();
				
				for (int i = 0; i < tempFiles.length; i++) {
					AKExplorerFile tempFile = new AKExplorerFile(tempFiles[i]);
					RectF tempRect = new RectF(mIconRect);
					// Row-major placement: entry 7 sits in column 2, row 1, at x = 2 * 120 + 20 =
					// 260 and y = 1 * 120 + 20 = 140 for 100-pixel tiles.
					tempRect.offsetTo((i % mItemsPerRow) * (tempRect.width() + mSpacing) + mSpacing, (i / mItemsPerRow) * (tempRect.height() + mSpacing) + mSpacing);
					
					//get extension
					int tempPeriod;
					int tempID;
					// Folders get id 0 and names without a period get 1; other ids come from
					// GetIndexForIcon. CheckForFileMate depends on these ids.
					if (tempFiles[i].isDirectory()) {
						tempID = 0;
					} else {
						tempPeriod = tempFiles[i].getName().lastIndexOf(".");
						if (tempPeriod != -1) {
							String tempExtension = tempFiles[i].getName().substring(tempPeriod);
					
							tempID = GetIndexForIcon(tempExtension);
						} else {
							tempID = 1;
						}
					}
	
					Bitmap tempIcon = (mIcons != null && tempID < mIcons.length) ? mIcons[tempID] : null;
					tempFile.SetImage(tempIcon, tempRect, tempID);
					mCurrentFiles.add(tempFile);
				}
			}
		}
	
	}

	/**
	 * Only a first touch inside the view starts a gesture; other fingers are ignored until that
	 * one lifts.
	 */
	public void FingerDown(int FingerX, int FingerY, int FingerID) {
		if (!mFingerDown) {
			if (mRect.contains(FingerX, FingerY)) {
				mSwipeTimer = 400;
				mFingerDown = true;
				mFingerDownID = FingerID;
				mFingerDownX = FingerX;
				mFingerDownY = FingerY;
				mFingerLastX = mFingerX;
				mFingerLastY = mFingerY;
			}	
		}
	}
	public void FingerMove(int FingerX, int FingerY, int FingerID) {
		if (mFingerDown && mFingerDownID == FingerID) {
			mFingerLastX = mFingerX;
			mFingerLastY = mFingerY;
			mFingerX = FingerX;
			mFingerY = FingerY;
			
			
			switch (mState) {
				case CloseFolder:
					break;
				case Clicking:
					// More than 25 pixels of mostly vertical travel from the touch-down point
					// starts scrolling. Otherwise, more than 100 pixels sideways while the swipe
					// window is open requests the parent folder.
					if (Math.abs(mFingerY - mFingerDownY) > 25 && Math.abs(mFingerX - mFingerDownX) < Math.abs(mFingerY - mFingerDownY)) {
						mNewState = ExplorerState.Scrolling;
					} else if (mSwipeTimer > 0 && Math.abs(mFingerX - mFingerDownX) > 100) {
						mUserSwipeClosed = true;
						mSwipeTimer = 0;
						mNewState = ExplorerState.CloseFolder;
					}
					break;
				case OpenFolder:
					break;
				case Scrolling:
					// Scrolls by the change since the previous move event, not since touch-down.
					ScrollFiles(mFingerY - mFingerLastY);
					break;
			}
		}	
	}
	public void FingerUp(int FingerX, int FingerY, int FingerID) {
		if (mFingerDown && mFingerDownID == FingerID) {
			mFingerDown = false;
			
			// Taps reach the tiles only while Clicking, so the lift that ends a scroll selects
			// nothing.
			if (mState == ExplorerState.Clicking) {
				for (int i = 0; i < mCurrentFiles.size(); i++) {
					mCurrentFiles.get(i).FingerUp(FingerX, FingerY, FingerID);
				}
			}
			
			if (mState == ExplorerState.Scrolling) {
				mNewState = ExplorerState.Clicking;
			}
		}	
	}
	/**
	 * Clamps the step so mScrollOffset stays between mMaxScroll and 0. At -250, a step of -30
	 * would reach -280, which is below -260, so only -10 is applied.
	 */
	private void ScrollFiles(int Amount) {
		if (mScrollOffset + Amount > 0) {
			//past the end
			Amount = -mScrollOffset;
		} else if (mScrollOffset + Amount < mMaxScroll) {
			Amount = mMaxScroll - mScrollOffset;
		}
		
		
		mScrollOffset += Amount;
		for (int i = 0; i < mCurrentFiles.size(); i++) {
			mCurrentFiles.get(i).ScrollFile(Amount);
		}
	}
	public void Update(long ElapsedTime) {
		if (mNewState != mState) {
			mState = mNewState;
		}
		switch (mState) {
			case CloseFolder:
				// The first update after a swipe loads the parent folder and starts a 1000 ms
				// timer. Later updates slide the old tiles 10 pixels each way until the timer is
				// negative. At a folder with no parent, the state returns to Clicking.
				if (mUserSwipeClosed) {
					mUserSwipeClosed = false;
					
					if (mCurrentDirectory.getParentFile() != null) {
						GenerateFolder(mCurrentDirectory.getParentFile());
						mMoveTimer = 1000;
					} else {
						mNewState = ExplorerState.Clicking;
					}
					

				} else {
					mMoveTimer -= ElapsedTime;
					MoveLastFiles(10, 10);
					if (mMoveTimer < 0) {
						mNewState = ExplorerState.Clicking;
					}
				}
				break;
			case Clicking:
				// isClicked clears each flag as it is read, so each tap is handled once. A folder
				// tap replaces the tile list, so the loop stops there.
				mSwipeTimer -= ElapsedTime;
				for (int i = 0; i < mCurrentFiles.size(); i++) {
					if (mCurrentFiles.get(i).isClicked()) {
						if (mCurrentFiles.get(i).mFile.isDirectory()) {
							GenerateFolder(mCurrentFiles.get(i).mFile);
							mNewState = ExplorerState.OpenFolder;
							mMoveTimer = 500;
							break;
						} else {
							mFileClicked = true;
							mCurrentSelectedFile = mCurrentFiles.get(i);
						}
					}
				}
				break;
			case OpenFolder:
				mMoveTimer -= ElapsedTime;
				MoveLastFiles(-10, -10);
				
				if (mMoveTimer < 0) {
					mNewState = ExplorerState.Clicking;
				}	
				break;	
			case Scrolling:
				break;
		}	
	}





	private void MoveLastFiles(int X, int Y) {
		for (int i = 0; i < mLastFiles.size(); i++) {
			mLastFiles.get(i).MoveFile(X, Y);
		}
	}
	/**
	 * Clips to the view and fills it red. Old tiles are drawn under the new ones while opening and
	 * over them while closing, and a 4-pixel black outline is drawn last.
	 */
	public void Draw(Canvas c) {
		c.save();
		c.clipRect(mRect);
		c.drawColor(Color.RED);
		
		if (mState == ExplorerState.OpenFolder) {
			for (int i = 0; i < mLastFiles.size(); i++) {
				mLastFiles.get(i).Draw(c);
			}
		}
		
		
		for (int i = 0; i < mCurrentFiles.size(); i++) {
			mCurrentFiles.get(i).Draw(c);	
		}
		
		
		if (mState == ExplorerState.CloseFolder) {
			for (int i = 0; i < mLastFiles.size(); i++) {
				mLastFiles.get(i).Draw(c);
			}
		}
		
		
		
		
		c.drawRect(mRect, mPaint);	
		c.restore();
	}
	/**
	 * Reports a selection once and clears the flag, so per-frame polling sees each selection a
	 * single time.
	 */
	public boolean FileClicked() {
		boolean tempBoolean = mFileClicked;
		mFileClicked = false;
		return tempBoolean;
	}
	public AKExplorerFile GetFile() {
		return mCurrentSelectedFile;
	}
	/**
	 * Finds another tile with id above 1 whose name without extension contains the selected one's:
	 * for "song.cdg", both "song.mp3" and "song-2.mp3" match. Returns the first in grid order, or
	 * null.
	 */
	public AKExplorerFile CheckForFileMate() {
		String tempNameAndExt = mCurrentSelectedFile.mFile.getName();
		String tempFileNoExt = tempNameAndExt.substring(0, tempNameAndExt.lastIndexOf("."));

		String tempNameAndExtOBJ;
		String tempFileNoExtOBJ;
		for (int i = 0; i < mCurrentFiles.size(); i++) {
			if (mCurrentFiles.get(i).mFile.equals(mCurrentSelectedFile.mFile)) {
				continue;
			}
			if (mCurrentFiles.get(i).GetFileTypeID() > 1) {
				tempNameAndExtOBJ = mCurrentFiles.get(i).mFile.getName();
				tempFileNoExtOBJ = tempNameAndExtOBJ.substring(0, tempNameAndExtOBJ.lastIndexOf("."));
				if (tempFileNoExtOBJ.contains(tempFileNoExt)) {
					return mCurrentFiles.get(i);
				}
			}
		}
		
		return null;
	}
}
