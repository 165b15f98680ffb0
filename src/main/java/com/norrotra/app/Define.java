/*
 * Holds app-wide constants (server base, colors, timeout, image sizes) and builds file paths under
 * one app folder on external storage. Each path helper creates its folder before returning the
 * path. All helpers chain to APP_DIR through getSysdataPath, so changing that root moves the APK,
 * the info file and the image cache together. Also reads a text file into one string and downloads
 * an image into the cache only when it is absent.
 */
package com.norrotra.app;

import android.os.Environment;

import com.norrotra.network.FileTools;
import com.norrotra.network.NetClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Define {
	private static final String TAG = "Define";
	private static final boolean mDebug = false;
	
	/**
	 * Base URL for every request; a JVM system property overrides the built-in default, and
	 * request paths such as "/relation/list" are appended to it.
	 */
	public static final String SERVER_ADDR = System.getProperty("norrotra.server", "https://api.m.healthapp.example");
	
	/* colors */
	public static final int COLOR_WHITE = 0xFFFFFFFF;
	public static final int COLOR_BLACK = 0xFF000000;
	public static final int COLOR_GREEN = 0xFF02A69D;
	public static final int COLOR_LINE = 0xFF00A39A;
	public static final int COLOR_WAKE_UP = 0xFFFF00FF;
	public static final int COLOR_LIGHT_SLEEP = 0xFFFF8635;
	public static final int COLOR_DEEP_SLEEP = 0xFF9BBB59;
	
	public static final int COLOR_MONTH_BG = 0xFFD9DFDF;
	public static final int COLOR_SETTING_BG = 0xFFE1E2E4;
	
	public static final int COLOR_ORANGE = 0xFFE5710A;
	
	public static final int CONNECT_TIME_OUT = 30000;

	public static final String ADS_FILE = "ads.jpg";
	public static final String TMP_JPG = "tmp.jpg";
	public static final int MAX_SIZE = 640;
	public static final int IMG_W = 120;
	public static final int IMG_H = 120;
	
	private static final String APK_FILE = "new.apk";
	private static final String INFO_FILE = "info.txt";
	private static final String IMG_DIR = "img/";
	
	public static final int MAP_SCALE = 10;

	
	/**
	 * Read once when the class loads; every path below derives from it, and APP_DIR adds "/eban/"
	 * so later names append directly.
	 */
	public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getPath();
	public static final String APP_DIR = Define.SDCARD_DIR + "/eban/";
	public static final String IMG_PATH = Define.APP_DIR + Define.TMP_JPG;
	
	public static String convertToString(String param) {
		return null;
	}
	
	/**
	 * checkDir runs before the path is returned so callers can write to it straight away.
	 */
	public static String getTmpApkFile() {
		FileTools.checkDir(Define.getSysdataPath());
		return Define.getSysdataPath() + APK_FILE;
	}
	
	public static String getTmpInfoFile() {
		FileTools.checkDir(Define.getSysdataPath());
		return Define.getSysdataPath() + INFO_FILE;
	}
	
	public static String getSysdataPath() {
	    return getTmpDataPath();
	}
	
    private static String getTmpDataPath() {
        return APP_DIR;
    }
    
	/**
	 * Lines are joined with no separator, so "a" then "b" reads as "ab". On a read error it
	 * returns what was read so far, or "" if the file could not be opened.
	 */
	public static String getFileContent(String path) {
		String result = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				result += line;
				line = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean downloadImg(String fileName, String url) {
		boolean bResult = true;
		if (fileName == null || url == null) {
			return bResult;
		}
		
		// Downloads only when the cached file is missing, so an existing file is reused whatever
		// url is passed. A failed download deletes the partial file so that a later call tries
		// again.
		FileTools.checkDir(Define.getImgPath());
		String imgPath = Define.getImgPath(fileName);
		File file = new File(imgPath);
		if (!file.exists()) {
			NetClient client = new NetClient(Define.CONNECT_TIME_OUT);
			bResult = client.doConnect(url, null, null, 0, imgPath);
			if (!bResult) {
				FileTools.deleteFile(imgPath, false);
			}
			client.shutdown();
		}
		
		return bResult;
	}
	
	/**
	 * Keeps only the text after the first slash, so "user/p.jpg" is stored as "p.jpg" inside the
	 * image folder.
	 */
	public static String getImgPath(String path) {
		String fileName = path;
		if (path.indexOf("/") != -1) {
			fileName = path.substring(path.indexOf("/") + 1);
		}
		FileTools.checkDir(Define.getImgPath());
		return Define.getImgPath() + fileName;
	}
	
	public static String getImgPath() {
		return Define.getSysdataPath() + IMG_DIR;
	}
	
	public static String getAdsImgPath() {
		FileTools.checkDir(Define.getImgPath());
		return Define.getImgPath() + ADS_FILE;
	}
}
