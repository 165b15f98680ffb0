/*
 * Captures the activity's whole window into an ARGB bitmap and hands it to Tools.saveBitmap,
 * creating the target's parent directory first so the write has a place to go.
 */
package com.norrotra.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norrotra.network.FileTools;

import java.io.File;

public class ScreenShots {
	/** Draws what the activity shows into a bitmap and writes it as a JPEG at path. */
	public static void shoot(Activity activity, String path) {
		View view = activity.getWindow().getDecorView();
		// Clamping each side to 1 keeps createBitmap from throwing on a window not yet laid out,
		// whose width or height is still 0.
		Bitmap bmp = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		FileTools.checkDir(new File(path).getParent());
		Tools.saveBitmap(path, bmp);
	}
}
