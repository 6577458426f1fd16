/*
 * Accepts any path whose text after the last dot is "ad", in any case.
 */
package com.ads.adlib_android;

import java.io.File;
import java.io.FileFilter;

final class AdFileFilter implements FileFilter {
	AdFileFilter() {
		super();
	}

	@Override
	public final boolean accept(File pathname) {
		String name = pathname.getName();
		// With no dot, lastIndexOf gives -1 and the whole name becomes the extension. "x.ad.tmp"
		// yields "tmp" and is rejected.
		String extension = pathname.getName().substring(name.lastIndexOf(".") + 1, pathname.getName().length());
		if (extension.toLowerCase().equalsIgnoreCase("ad")) {
			return true;
		}
		return false;
	}
}
