/*
 * Both methods paint a new ARGB_8888 bitmap with a Paint whose BitmapShader samples the source.
 * Only pixels inside the drawn circle or rounded rectangle are filled, and the rest stay
 * transparent.
 */
package renlalin.accessories;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Crops a picture to a circle, or rounds its corners; the outside is transparent. */
public class RoundBitmap {

	/** The centred square of the picture inside a circle. */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Matrix shift = new Matrix();
		// Lines the centred square of the source up with the output: a 200×120 picture gives size
		// 120 and a shift of -40 in x and 0 in y.
		shift.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, shaderPaint(bitmap, shift));
		return out;
	}

	public static Bitmap getBitmapRound(Bitmap bitmap, int radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius,
				shaderPaint(bitmap, new Matrix()));
		return out;
	}

	private static Paint shaderPaint(Bitmap bitmap, Matrix matrix) {
		// CLAMP would repeat edge pixels past the source, but both shapes are drawn within the
		// source bounds.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		return paint;
	}
}
