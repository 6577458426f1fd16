/*
 * Downloads an APK on whichever thread runs it, saves it in the download folder of the storage
 * directory, and passes the file to ApkInstaller. The file name comes from the URL's last path
 * segment. Any exception is printed and ends the run without installing, and so do a missing
 * storage directory and an HTTP status of 400 or more.
 */
package cn.evranex.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkDownloader implements Runnable
{
    private final Context context;
    private final String  url;
    ApkDownloader(String url,Context context){
        this.url = url;
        this.context = context;
    }
    @Override
    public void run(){
        FileOutputStream outputStream = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            int end = url.indexOf("?") < 0 ? url.length() : url.indexOf("?");//参数之前
            String apkName = url.substring(url.lastIndexOf("/", end),end)+".apk";//下载的APK名称
            String downloadDir = StorageUtil.getStorageDir();
            if(downloadDir==null)return;
            File pathFile = new File(downloadDir +"/download");
            if (!pathFile.exists())
                pathFile.mkdirs();
            File file = new File(downloadDir + "/download",apkName);
            conn = (HttpURLConnection) new URL(url).openConnection();
            byte[] buffer = new byte[256];
            int len = -1;
            int currentProgress = 0;
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST){
                return;
            }
            in = conn.getInputStream();
            outputStream = new FileOutputStream(file);
            while(currentProgress<=100&&in!=null){
                len = in.read(buffer);
                // Copying ends only here, when read reports the end of the stream, since
                // currentProgress stays 0.
                if(len <= 0) break;
                outputStream.write(buffer,0,len);
            }
            // These are closed before installing so the written file is complete, and the finally
            // block closes them again.
            conn.disconnect();
            outputStream.close();
            in.close();
            Thread.sleep(200);
            ApkInstaller.install(context,file);//安装apk
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
