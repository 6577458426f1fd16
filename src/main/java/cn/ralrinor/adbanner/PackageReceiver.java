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

			if (AdSession.getInstallSource() != null) {
				// 向服务器提交安装完成的状态
				if (AdSession.getInstallSource().equals("ADWALL")
						&& AdSession.getRewardFlag().equals("1")) {
					Thread count = new Thread(new AdWallInstallTask(this,
							context));
					count.start();
				}

				// 报安装事件
				if (AdSession.getInstallSource().equals("APK_INSTALL")) {
					Ad ad = new Ad();
					ad.setApkUrl(AdSession.getDownloadId());
					Thread count = new Thread(
							new ApkInstallTask(this, context, ad));
					count.start();
				}

			}
			
			String pageName =intent.getDataString().substring(8);
			System.out.println("---------------"+pageName);
			new AdWallClient(context).installApk(pageName);

			Activity activity = (Activity) context;
			activity.finish();

			/*
			 * 收到安装完成消息后，报服务器，给用户增加积分
			 */

			if (AdSession.getInstallSource() != null) {
				if (AdSession.getInstallSource().equals("ADWALL")
						&& AdSession.getRewardFlag().equals("1")) {

					// 异步上报
					Thread count = new Thread(new AdWallRemoveTask(this,
							context));
					count.start();

					AdWallManager.plusUserLocalPoints(context,
							Long.parseLong(AdSession.getRewardPoints()));

				}

				// 报事件
				if (AdSession.getInstallSource().equals("APK_INSTALL")) {
					Ad ad = new Ad();
					ad.setApkUrl(AdSession.getDownloadId());

					Thread count = new Thread(new ApkRemoveTask(this, context,
							ad));
					count.start();
				}
			}
		}

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

		}

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {

			if (AdSession.getInstallSource() != null) {
				if (AdSession.getInstallSource().equals("ADWALL")
						&& AdSession.getRewardFlag().equals("1")) {
					
					String pageName =intent.getDataString().substring(8);
					
					new AdWallClient(context).installApk(pageName);

					Activity activity = (Activity) context;
					activity.finish();
					AdWallManager.plusUserLocalPoints(context,
							Long.parseLong(AdSession.getRewardPoints()));
				}

			}
		}

	}

}
