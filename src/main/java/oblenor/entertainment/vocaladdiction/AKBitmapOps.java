package oblenor.entertainment.vocaladdiction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Bitmap effects for the main menu's buttons.
 */
public class AKBitmapOps
{
	/**
	 * Returns a bitmap twice as tall: the image on top and its mirror image below it, fading out
	 * towards the bottom.
	 */
	public static Bitmap getReflection(Bitmap Image)
	{
		int width = Image.getWidth();
		int height = Image.getHeight();

		Matrix flip = new Matrix();
		// Scaling y by -1 turns the image upside down; createBitmap applies the matrix and keeps
		// the same width and height.
		flip.preScale(1, -1);
		Bitmap mirror = Bitmap.createBitmap(Image, 0, 0, width, height, flip, false);

		// ARGB_8888 keeps an alpha channel, which the fade below needs.
		Bitmap result = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(Image, 0, 0, null);
		canvas.drawBitmap(mirror, 0, height, null);

		// Keeps at most half of the mirror image's alpha, falling to nothing at the bottom.
		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height, 0, height * 2, 0x80FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
		// DST_IN keeps the mirror's colour and multiplies its alpha by the gradient's; the
		// gradient's white does not show.
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Only the lower half is covered, so the upper image is untouched.
		canvas.drawRect(0, height, width, height * 2, fade);
		return result;
	}
}
