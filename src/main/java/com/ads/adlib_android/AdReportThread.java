package com.ads.adlib_android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报安装: posts each installed record not yet reported to its pkgUri, with the given form
 * data, and deletes each record the server accepts. Records older than 3 days are dropped first.
 */
final class AdReportThread extends Thread implements PostDataListener {
	private final InstallSoftDao dao;
	private final String data;
	private boolean reported;

	AdReportThread(Context context, String data) {
		this.dao = new InstallSoftDao(context);
		this.data = data;
	}

	public void run() {
		// Old records are dropped before the loop, so they are never posted.
		dao.clearOldRecords();
		InstallSoftEntity soft;
		// stops at the first record that is not accepted, to try it again next time
		while ((soft = dao.findNotRequestedSoft()) != null) {
			Map paramMap = new HashMap();
			paramMap.put("pkgName", soft.getPkgName());
			paramMap.put("adid", String.valueOf(soft.getAdId()));
			paramMap.put("downloaduri", soft.getDownloadUri());
			// Reset for each record. The check below relies on postWithListener calling
			// onPostSuccess before it returns.
			reported = false;
			AdHttpClient.postWithListener(soft.getPkgUri(), data, paramMap, this);
			if (!reported) {
				return;
			}
		}
	}

	public void onPostSuccess(String pkgName, String adId, String downloadUri) {
		dao.deleteInstallSoft(pkgName, adId, downloadUri);
		reported = true;
	}

	public void onPostFailed() {
	}
}
