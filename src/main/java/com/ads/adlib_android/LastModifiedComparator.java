package com.ads.adlib_android;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest first: a cached file is touched on every hit, so the cache evicts the one least
 * recently used.
 */
final class LastModifiedComparator implements Comparator<File>
{
	public int compare(File a, File b)
	{
		long x = a.lastModified();
		long y = b.lastModified();
		// Compared rather than subtracted, so a large gap cannot overflow an int.
		return x < y ? -1 : (x == y ? 0 : 1);
	}
}
