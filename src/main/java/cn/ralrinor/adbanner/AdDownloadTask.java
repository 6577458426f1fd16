package cn.ralrinor.adbanner;

import java.io.File;

class AdDownloadTask implements Runnable {

    public AdDownloadTask(AdSpotView paramAdSpotView, File paramFile,
            String paramString1, String paramString2, String paramString3,
            String paramString4, String paramString5)
    {
      this.owner=paramAdSpotView;
      this.file=paramFile;
      this.url=paramString1;
      this.baseName=paramString2;
      this.extension=paramString3;
      this.fileName=paramString4;
      this.key=paramString5;
    }

    @Override
    public void run() {
        if (this.file != null) {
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
