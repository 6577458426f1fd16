package com.ads.adlib_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 安装完成: the install record of the added package is marked installed, to be reported.
 */
public class ApkInstallBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			InstallSoftDao dao = new InstallSoftDao(context);
			// The data URI is package:<name>, and its scheme-specific part is the name. Packages
			// with no record are ignored.
			InstallSoftEntity soft = dao.findByPackageName(intent.getData().getSchemeSpecificPart());
			if (soft != null) {
				dao.markInstalled(soft);
			}
		}
	}
}
