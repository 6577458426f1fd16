/*
 * Handles a "dow:" click on an AdSpotView in the background: it decides whether the APK at the
 * given URL must be fetched, or whether the file already present should be installed or its app
 * opened. Downloading goes through the owner's startDownload, which runs on this same thread, so a
 * run may block for the length of the download. Nothing happens when the target file is null.
 */
package cn.ralrinor.adbanner;

import java.io.File;

class AdDownloadTask implements Runnable {

    public AdDownloadTask(AdSpotView owner, File file,
            String url, String baseName, String extension,
            String fileName, String key)
    {
      this.owner=owner;
      this.file=file;
      this.url=url;
      this.baseName=baseName;
      this.extension=extension;
      this.fileName=fileName;
      this.key=key;
    }

    @Override
    public void run() {
        if (this.file != null) {
            // True when no package name can be read from the file.
            boolean notInstalled = (AdUtils.getApkPackage(this.owner.context, this.file) == null) || (AdUtils.getApkPackage(this.owner.context, this.file).length() == 0L);
            boolean	needsDownload= (AdUtils.shouldDownload(this.owner.context, this.url)) || (AdUtils.shouldRedownload(this.owner.context, this.url));
            if (needsDownload) {
            	owner.startDownload(this.owner.context, this.owner.adItem, baseName, extension, url, fileName, key);
            } else if (!AdUtils.isDownloading(this.owner.context, this.url)) {
                if (notInstalled)
                    AdUtils.installApk(this.owner.getContext(), this.file, this.owner.adItem);
                if (!notInstalled)
                    AdUtils.openApp(this.owner.context, AdUtils.getApkPackage(this.owner.context, this.file));
            }
            // Checked after the branches, so a toast appears whenever the URL is still downloading
            // when run ends.
            if (AdUtils.isDownloading(this.owner.context, this.url))
            	AdUtils.showToast(this.owner.context, LocalizedStrings.translate("downloading"));
        }
    }

	private final AdSpotView owner;
	private final File file;
	private final String url;
    private final String baseName;
    private final String extension;
    private final String fileName;
    private final String key;
}
