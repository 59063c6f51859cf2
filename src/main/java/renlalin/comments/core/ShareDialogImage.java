/*
 * Shows a captured bitmap in a full-screen dialog. When this object handles a click on the share
 * image button, it draws the dialog's image container into a PNG in the public Pictures folder and
 * sends it with an ACTION_SEND intent. show must run before onClick, because frameLayout is
 * assigned only in show. The context passed to show replaces the one from the constructor and is
 * later used to start the share activity.
 */
package renlalin.comments.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbera.browsers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareDialogImage implements View.OnClickListener {

	private Context context;
	ImageView imageView;
	FrameLayout frameLayout;
	Bitmap bitmapWeb;
	FrameLayout.LayoutParams imageParams;

	public ShareDialogImage(Context context, Bitmap bitmapWeb) {
		this.context = context;
		this.bitmapWeb = bitmapWeb;
	}

	public void show(Context context) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.share_comment_dialog, null);

		frameLayout = (FrameLayout) v.findViewById(R.id.share_container);

		imageView = new ImageView(context);
		imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(imageParams);
		imageView.setImageBitmap(bitmapWeb);
		// Full width with wrap-content height and FIT_START keeps the image aligned to the top of
		// the container.
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		frameLayout.addView(imageView);

		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Replaces the constructor's context, so onClick starts the share intent from the context
		// the dialog was shown in.
		this.context = context;
		Dialog dialog = new Dialog(context, R.style.full_screen_dialog);
		dialog.setContentView(v);
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_image_button) {

			// The size follows the container. ARGB_8888 uses 4 bytes per pixel, so 1080x1920 is
			// about 8.3 MB.
			Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(),
					frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Draws the container's current views, so the shared image matches what the dialog is
			// showing.
			frameLayout.draw(canvas);

			Intent sharefacebook = new Intent(Intent.ACTION_SEND);
			sharefacebook.setType("image/*");
			sharefacebook.putExtra(Intent.EXTRA_TEXT, "From Android");
			Uri uri;
			try {
				File file = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						"peanut_" + System.currentTimeMillis() + ".png");

				FileOutputStream outputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.close();
				// The intent points at the saved file through a file-scheme URI built from its
				// absolute path.
				uri = Uri.parse("file://" + file.getAbsolutePath());
				sharefacebook.putExtra(Intent.EXTRA_STREAM, uri);

			} catch (IOException e) {
				e.printStackTrace();
				// If the file cannot be written, no share intent is started.
				return;
			}
			context.startActivity(sharefacebook);
		}

	}

}
