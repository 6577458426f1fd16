/*
 * Downloads a video on its own thread into a timestamped temporary file under
 * FileConstants.VIDEO_DIR, then sends the owner message 6 holding the URL and the file's absolute
 * path; failures are only logged.
 */
package com.ixrilix.android.ads.material;

import android.util.Log;

import com.ixrilix.android.ads.FileConstants;
import com.ixrilix.android.ads.HttpHelper;
import com.ixrilix.android.ads.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
* func: 视频文件下载线程
*/
final class VideoDownloader extends Thread {
	private String url;
	final AdBaseView owner;
	
	public VideoDownloader(final AdBaseView owner, final String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public final void run() {
		// A null or empty URL ends the thread before any connection is opened.
		if(this.url == null || this.url.length() == 0){
			return;
		}
		InputStream inputStream = null;
	     try
			{
				owner.logger.debug(Utils.concatString("++ start to download video file", this.url));
				inputStream = HttpHelper.openStream(this.url);
				File rootDir = new File(FileConstants.VIDEO_DIR);
				if (!rootDir.exists()) {
					rootDir.mkdirs();
				}
				// If mkdirs could not create the directory, the thread quits without logging, and
				// finally still closes the stream.
				if (!rootDir.exists()) {
					return;
				}
				// The name is a yyyyMMddHHmmss timestamp followed by video.tmp, and any existing
				// file with that name is replaced.
				File file = new File(rootDir ,Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "video.tmp"));
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					// read response data
					byte[] bytes = new byte[16384];
					int n = -1;
					while ((n = inputStream.read(bytes)) > 0) {
						fos.write(bytes, 0, n);
					}
				} catch (Exception e) {
					// 写入失败时删除不完整的文件
					e.printStackTrace();
					if (file.exists()) {
						file.delete();
					}
					// Rethrowing after deleting the partial file skips message 6 and lets the
					// outer catch log the error.
					throw e;
				} finally {
					Utils.closeStream(fos);
				}
				// 通知解析视频文件path
				owner.sendMessage(6, new String[] {this.url, file.getAbsolutePath()});
			}
			catch (Exception e)
			{
			    // 错误讯息记录
				String errorString = Utils.concatString("Failed to download video file, err = ", e.toString());
				owner.logger.debug(errorString);
			    Log.e("IxriLixError", errorString);
			}
			finally
			{
				HttpHelper.closeStream(inputStream);
			}
	}
}
