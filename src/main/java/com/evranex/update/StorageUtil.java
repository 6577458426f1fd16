package com.evranex.update;

import android.content.Context;
import android.os.Environment;

final class StorageUtil
{
	/** Downloads the APK on a new thread; the device parameters tell the server which app it is. */
	static void startDownload(Context context, String params)
	{
		// params goes after the ?, so it must already be in URL-encoded form.
		new Thread(new ApkDownloader(UpdateApp.server() + "/evranex/download/update?" + params, context)).start();
	}

	/** Sends the device parameters to the report endpoint, off the calling thread. */
	static void sendReport(final Context context, final String params)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SdkConnect.getInstance(context).fetchUrl(UpdateApp.server() + "/evranex/report?", params);
			}
		}).start();
	}

	/** The external storage root, or null when it is not mounted. */
	static String getSdcardPath()
	{
		// Checked first, so unmounted storage gives null rather than a path that cannot be
		// written.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return Environment.getExternalStorageDirectory().getPath();
	}
}
