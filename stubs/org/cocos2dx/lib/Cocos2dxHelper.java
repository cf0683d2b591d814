/* Stand-in for the cocos2d-x engine's helper: the app's writable folders and their free space. */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class Cocos2dxHelper {
	private static String sWritablePath = "";
	private static String sWritableExtPath = "";

	static void init(Context context) {
		sWritablePath = context.getFilesDir().getAbsolutePath();
		File ext = context.getExternalFilesDir(null);
		sWritableExtPath = (ext != null) ? ext.getAbsolutePath() : "";
	}

	public static String getCocos2dxWritableExtPath() {
		return sWritableExtPath;
	}

	public static int getCocos2dxWritablePathAvailableSize() {
		return getAvailableSize(sWritablePath);
	}

	public static int getCocos2dxWritableExtPathAvailableSize() {
		return getAvailableSize(sWritableExtPath);
	}

	// Free space in megabytes.
	private static int getAvailableSize(String path) {
		if ("".equals(path)) {
			return 0;
		}
		StatFs stat = new StatFs(path);
		return (int)(stat.getAvailableBytes() / (1024 * 1024));
	}
}
