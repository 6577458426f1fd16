package com.ixrilix.android.ads;

/**
 * A piece of background work run by {@link AsyncTaskRunner}.
 */
public interface MaterialLoader {
	Object load();
}
