/*
 * Saves bitmaps as PNG files in a snapHots folder under external storage, and lists that folder's
 * files.
 */
package com.renlalin.storagmanager;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnapShotsBitmapFiles {
	public static void saveImgBitmap(Bitmap bitmap,int number){
			try {
				File root = new File(Environment.getExternalStorageDirectory(), "snapHots");
				if (!root.exists()) root.mkdir();
				// Files are named by number, so saving again with the same number overwrites the
				// earlier image.
				FileOutputStream fos = new FileOutputStream(root.getPath() + "/snapshot"+number+".png");
				// to compress image
				bitmap.compress(
				        Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		
	}
	public static File[] getFiles(){
		File root = new File(Environment.getExternalStorageDirectory(), "snapHots");
		// listFiles returns null when the folder does not exist yet.
		return root.listFiles();
	}
}
