/*
 * Keeps a static, in-memory list of ".ad" files from AdConfig.adDir, capped at maxFiles entries.
 * loadFiles rebuilds the list from disk. findFileByName looks up an entry by key. addFile records
 * a new file name and evicts one entry once the cap is reached.
 */
package com.ads.adlib_android;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AdFileCache {
	private static int maxFiles = 10;
	private static List<File> fileList = new ArrayList<File>();
	private static String logTag = "afile";
	private static final Comparator<File> fileComparator = new LastModifiedComparator();

	public static File findFileByName(String cacheKey) {
		for (int i = 0; i < fileList.size(); i++) {
			File f =fileList.get(i);
			// The match ignores case and uses the trimmed key plus ".ad", so key " Promo " finds
			// "promo.AD". An empty list returns null.
			if (f.getName().equalsIgnoreCase(cacheKey.trim()+".ad")) {
				return f;
			}
		}
		return null;
	}

	public static void loadFiles() {
		fileList.clear();
		AdSdkUtils.logInfo(logTag, "getFiles() ");
		File fileDir = new File(AdConfig.adDir);
		File[] files = fileDir.listFiles(new AdFileFilter());
		if (null != files) {
			for (File fi : files) {
				fileList.add(fi);
				AdSdkUtils.logInfo(logTag, "getFiles() " + " -- the fi.getName is :" + fi.getName());
			}
		}
	}

	public static void addFile(String fname) {
		File fi = new File(AdConfig.adDir + "/" + fname);
		AdSdkUtils.logInfo(logTag, "setFile(String path)" + " -- the path is :" + fname);
		// when full, replace the first file after sorting
		if (fileList.size() >= maxFiles) {
			// After sorting with LastModifiedComparator, the file at index 0 is deleted from disk
			// and its slot reused, so the size stays at maxFiles.
			Collections.sort(fileList, fileComparator);
			fileList.get(0).delete();
			fileList.set(0, fi);
		} else {
			fileList.add(fi);
		}
	}
}
