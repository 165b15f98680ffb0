/*
 * Static helpers for the app: bitmap scaling, cropping by fractions, rotation and JPEG saving,
 * directory creation, tolerant JSON reads, formatting of timestamps given in seconds, and two
 * alert dialogs. The helpers share no state, so each call stands alone. The JSON readers return ""
 * or 0 instead of throwing, so callers cannot tell a missing key from an empty value. TrimView
 * uses rotateBitmap to turn its image.
 */
package com.norrotra.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.norrotra.network.FileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Tools
{
	private static final boolean mDebug	= false;
	private static final String TAG = "Tools";
	
	/**
	 * Creates the directory at path, recursing first so missing parents are created from the top
	 * down. If path exists as a plain file, that file is deleted and replaced by a directory; an
	 * existing directory is left alone.
	 */
	public static void checkDir(String path) {
		File file = new File(path);

		if (file.exists() == false) {
			checkDir(file.getParent());
			file.mkdir();
		}
		else if (file.isDirectory() == false) {
			file.delete();
			file.mkdir();
		}
	}
	
	/**
	 * Scales each axis on its own, so the aspect ratio can change: 200x100 into 100x100 scales x
	 * by 0.5 and y by 1. A null source, a zero target or a zero source size returns src unchanged.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int newW, int newH) {
		if (src != null && newH != 0 && newW != 0) {
			int srcW = src.getWidth();
			int srcH = src.getHeight();
			if (srcW != 0 && srcH != 0) {
				float scaleW = ((float) newW) / srcW;
				float scaleH = ((float) newH) / srcH;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH);
				Bitmap dst = Bitmap.createBitmap(src, 0, 0, srcW, srcH, matrix, true);
				src = dst;
			}
		}

		return src;
	}
	
	/**
	 * Parses line as a JSON object and returns the string field name; a parse error or a missing
	 * key yields "" instead.
	 */
	public static String getJsonValue(String line, String name) {
		String ret = "";
		try {
			JSONObject json = new JSONObject(line);
			ret = json.getString(name);
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * The OK button, and blocking of back-button dismissal, exist only when a listener is given;
	 * Cancel is always shown and only closes the dialog.
	 */
	public static void showConfirmDialog (Activity activity, final String title, final String msg, final DialogInterface.OnClickListener listener) {
	    final AlertDialog.Builder b = new AlertDialog.Builder(activity);

	    b.setTitle (title);
	    b.setMessage (msg);
	    if (listener != null) {
	    	b.setCancelable (false);
		    b.setPositiveButton (android.R.string.ok, listener);
	    }
	    b.setNegativeButton (android.R.string.cancel, null);
	    b.show();
	}
	
	public static void showDialog (Activity activity, final String title, String msg, final DialogInterface.OnClickListener listener) {
	    final AlertDialog.Builder b = new AlertDialog.Builder(activity);
	    
	    b.setTitle (title);
	    
		// Only the first matching marker applies: the MD5 and catch markers replace the whole
		// message, while the HTTP code marker is swapped in place so the rest of the text is kept.
		// msg must not be null.
		if (msg.indexOf (com.norrotra.network.Define.MD5_ERROR) != -1) {
			msg = activity.getString (R.string.network_error_md5);
	    }
		else if (msg.indexOf (com.norrotra.network.Define.HTTP_RETURN_CODE) != -1) {
			msg = msg.replace (com.norrotra.network.Define.HTTP_RETURN_CODE, activity.getString (R.string.network_error_net));
	    }
		else if (msg.indexOf (com.norrotra.network.Define.HTTP_CATCH) != -1) {
			msg = activity.getString (R.string.network_error_catch);
	    }
	    
	    b.setMessage (msg);
	    if (listener != null) {
	    	b.setCancelable (false);
		    b.setNegativeButton (android.R.string.cancel, listener);
	    }
	    else {
	    	b.setNegativeButton (android.R.string.cancel, null);
	    }
	    
	    b.show();
	}
	
	public static String getTimeStr (long atime) {
        // atime is in seconds; multiplying by 1000 as long gives milliseconds, formatted in the
        // default time zone as a 24-hour time.
        Date date = new Date(1000 * atime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
	}
	
	public static String getDateStr (long atime, boolean simple) {
        Date date = new Date(1000 * atime);
        SimpleDateFormat sdf;
        if (simple) {
            sdf = new SimpleDateFormat("MM-dd");
        }
        else {
        	sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        return sdf.format(date);
	}
	
	/**
	 * Writes bmp as a JPEG at quality 75, creating or truncating the file; a null bitmap leaves an
	 * empty file. Errors are logged, not thrown.
	 */
	public static void saveBitmap(String name, Bitmap bmp) {
		try {
			File f = new File(name);
			OutputStream os = new FileOutputStream(f);

			if (bmp != null) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 75, os);
			}

			if (os != null) {
				os.close();
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}
	
	public static void saveBitmap(String dirName, String name, Bitmap bmp) {
		// Joins with "/" and creates the whole directory chain before writing.
		name = dirName + "/" + name;

		try {
			File file = new File(dirName);
			if (file.exists() == false) {
				file.mkdirs();
			}
			
			saveBitmap(name, bmp);
		} catch (Exception e) {
			Log.w(TAG, e);
		}	
	}
	
	/**
	 * Uses the smaller of the two ratios so the whole image fits and keeps its shape: 400x200 into
	 * 100x100 gives 0.25 and 0.5, so 0.25 and a 100x50 result. maxScale caps enlargement and -1
	 * disables the cap: 10x10 into 100x100 would scale by 10, but maxScale 2 gives 20x20.
	 */
	public static Bitmap resizeBitmap(Bitmap src, int newW, int newH, int maxScale) {
		if (src != null && newH != 0 && newW != 0) {
			int srcW = src.getWidth();
			int srcH = src.getHeight();
			if (srcW != 0 && srcH != 0) {
				float scaleW = ((float) newW) / srcW;
				float scaleH = ((float) newH) / srcH;
				Matrix matrix = new Matrix();
				
				float scale = scaleW > scaleH ? scaleH : scaleW;
				if (maxScale != -1 && scale > maxScale) {
					scale = maxScale;
				}
				matrix.postScale(scale, scale);
				Bitmap dst = Bitmap.createBitmap(src, 0, 0, srcW, srcH, matrix, true);
				src = dst;
			}
		}

		return src;
	}
	
	/**
	 * Crops without scaling; the four fractions give origin and size relative to the source. For
	 * 1000x800 with 0.1, 0.2, 0.5, 0.5 the region starts at (100,160) and is 500x400; products are
	 * truncated to int.
	 */
	public static Bitmap resizeBitmap(Bitmap srcBmp, float percentX, float percentY, float percentW, float percentH) {
		if (srcBmp != null && percentH != 0 && percentW != 0) {
			int srcW = srcBmp.getWidth();
			int srcH = srcBmp.getHeight();
			if (srcW != 0 && srcH != 0) {
				Bitmap dstBmp = Bitmap.createBitmap(srcBmp, (int) (srcW * percentX), (int) (srcH * percentY), (int) (srcW * percentW), (int) (srcH * percentH));
				srcBmp = dstBmp;
			}
		}

		return srcBmp;
	}

	/**
	 * Rotates about the centre; when a new bitmap is made the passed one is recycled and must not
	 * be used again. On OutOfMemoryError the original comes back unrotated.
	 */
	public static Bitmap rotateBitmap(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}
	
	/**
	 * Drops text up to and including the first "/", so "a/b/c.jpg" keeps "b/c.jpg", makes sure the
	 * image directory exists, then prefixes it.
	 */
	public static String getImgPath(String imgPath) {
		String name = imgPath;
		
		if (imgPath.indexOf("/") != -1) {
			name = imgPath.substring(imgPath.indexOf("/") + 1);
		}
		
		FileTools.checkDir(Define.getImgPath());
		
		String path = Define.getImgPath() + name;
		
		return path;
	}
	
	/**
	 * Keeps text after the last "/": "a/b/c.jpg" gives "c.jpg".
	 */
	public static String getFileName(String imgPath) {
		String name = imgPath;
		
		if (imgPath.indexOf("/") != -1) {
			name = imgPath.substring(imgPath.lastIndexOf("/") + 1);
		}
		
		return name;
	}

	/**
	 * Month is 1 to 12; February uses the Gregorian leap rule, so 1900 gives 28 and 2000 gives 29.
	 * Any other month value returns 0.
	 */
	public static int getDays(int year, int month) {
		int days = 0;
		
		switch (month) {
		case 2:
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
				days = 29;
			}
			else {
				days = 28;
			}
			break;
		
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
		}
		
		return days;
	}
	
	/**
	 * Reads the value as a string and parses it; a missing key, an empty value, the literal "null"
	 * or non-numeric text all give 0.
	 */
	public static int getIntValue (JSONObject item, String key) {
		int ret = 0;
		
		try {
			if (item.has(key)) {
				String value = item.getString (key);
				
				if (value != null && value.length() > 0 && value.equals("null") == false) {
					ret = Integer.valueOf (value);
				}
			}
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	public static boolean isEmpty(String str) {
		if (str == null || str.equals("")) {
			return true;
		}
		return false;
	}
}
