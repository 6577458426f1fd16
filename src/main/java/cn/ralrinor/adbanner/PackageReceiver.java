/*
 * Reacts to package broadcasts after a user installs an advertised app. On an added package it
 * starts reporting threads chosen by AdConfig's install source and type, passes the new package
 * name to AdWallClient, and for ad wall installs credits the local points counter. A changed
 * package gets the same handling for ad wall installs only, while boot and removal broadcasts are
 * ignored.
 */
package cn.ralrinor.adbanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用户下载安装后的处理
 */
public class PackageReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			
		}
		
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

			// Install source "ADWALL" with type "1" and "APK_INSTALL" lead to different reports;
			// any other source sends none.
			if (AdConfig.getInstallFrom() != null) {
				// 向服务器提交安装完成的状态
				if (AdConfig.getInstallFrom().equals("ADWALL")
						&& AdConfig.type.equals("1")) {
					new Thread(new AdWallInstallTask(this,
							context)).start();
				}

				// 报安装事件
				if (AdConfig.getInstallFrom().equals("APK_INSTALL")) {
					AdInfo ad = new AdInfo();
					// The ad's title carries AdConfig.rsd, which is all the reporting task needs.
					ad.setTitle(AdConfig.rsd);
					new Thread(
							new ApkInstallTask(this, context, ad)).start();
				}

			}
			
			// The data string has the form "package:" plus the name, so dropping 8 characters
			// turns "package:com.example.app" into "com.example.app".
			String packageName =intent.getDataString().substring(8);
			System.out.println("---------------"+packageName);
			new AdWallClient(context).installApk(packageName);

			((Activity) context).finish();

			/*
			 * 收到安装完成消息后，报服务器，给用户增加积分
			 */

			if (AdConfig.getInstallFrom() != null) {
				if (AdConfig.getInstallFrom().equals("ADWALL")
						&& AdConfig.type.equals("1")) {

					// 异步上报
					new Thread(new AdWallPostInstallTask(this,
							context)).start();

					// plusCent must be a decimal number; Long.parseLong throws
					// NumberFormatException otherwise, ending the method before the APK_INSTALL
					// report below.
					AdWallManager.plusUserLocalPoints(context,
							Long.parseLong(AdConfig.plusCent));

				}

				// 报事件
				if (AdConfig.getInstallFrom().equals("APK_INSTALL")) {
					AdInfo ad = new AdInfo();
					ad.setTitle(AdConfig.rsd);

					new Thread(new ApkPostInstallTask(this, context,
							ad)).start();
				}
			}
		}

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

		}

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {

			if (AdConfig.getInstallFrom() != null) {
				if (AdConfig.getInstallFrom().equals("ADWALL")
						&& AdConfig.type.equals("1")) {
					
					// Strips the same 8-character "package:" prefix as the added-package branch.
					String packageName =intent.getDataString().substring(8);
					
					new AdWallClient(context).installApk(packageName);

					((Activity) context).finish();
					AdWallManager.plusUserLocalPoints(context,
							Long.parseLong(AdConfig.plusCent));
				}

			}
		}

	}

}
