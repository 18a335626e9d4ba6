/*
 * Holds one grid tile: its file, its on-screen rectangle and its type id; it draws the name
 * centred and latches taps that end inside the rectangle.
 */
package oblenor.entertainment.vocaladdiction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;

import java.io.File;
import java.util.Locale;

public class AKExplorerFile {
	File mFile;
	private Paint mPaint;
	private boolean mClicked;
	private RectF mRect;
	private int mIconID;
	
	public AKExplorerFile(File AFile) {
		mFile = AFile;
		mPaint = new Paint();
		mPaint.setTextAlign(Align.CENTER);
	}
	/**
	 * Only the rectangle and id are kept; the rectangle is the caller's object, which ScrollFile
	 * and MoveFile shift in place.
	 */
	public void SetImage(Bitmap Icon, RectF ARect, int ID) {
		mRect = ARect;
		mIconID = ID;
		
	}
	public void FingerDown(int FingerX, int FingerY, int FingerID) {
		
	}
	public void FingerMove(int FingerX, int FingerY, int FingerID) {
		
	}
	public void FingerUp(int FingerX, int FingerY, int FingerID) {
		if (mRect.contains(FingerX, FingerY)) {
			mClicked = true;
		}
	}
	public void Draw(Canvas c) {
		c.drawText(mFile.getName(), mRect.centerX(), mRect.centerY(), mPaint);
	}
	/**
	 * Returns whether a tap has landed since the last call, and clears it.
	 */
	public boolean isClicked() {
		boolean tempValue = mClicked;
		mClicked = false;
		return tempValue;
	}
	public void ScrollFile(int Amount) {
		mRect.offset(0, Amount);
	}
	public void MoveFile(int X, int Y) {
		mRect.offset(X, Y);
	}
	public int GetFileTypeID() {
		return mIconID;
	}
	public boolean CheckExtension(String Extension) {
		 return mFile.getName().toLowerCase(Locale.US).contains(Extension);
	}
}
