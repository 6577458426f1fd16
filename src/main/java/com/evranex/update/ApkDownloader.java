package com.evranex.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.evranex.update.ApkInstaller;

/**
 * Downloads the APK at url into the download folder under the storage path and passes it to the
 * installer. It does blocking network I/O, so it runs as a Runnable off the caller's thread.
 */
final class ApkDownloader implements Runnable
{
	final String url;
	final Context context;
	ApkDownloader (String url, Context context)
	{
		this.url = url;
		this.context = context;
	}
	
	@Override
	public void run()
	{
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection conn = null;
		try
		{
			int end = url.indexOf("?") < 0 ? url.length() : url.indexOf("?");
			// The name runs from the last "/" before any query up to the query, e.g.
			// ".../files/app?v=2" gives "/app.apk", slash included.
			String apkFileName = (url.substring(url.lastIndexOf("/", end),end)) + ".apk";
			String sdcard = StorageUtil.getSdcardPath();
			if (sdcard == null)
			{
				// Without a storage path nothing is downloaded or installed.
				return;
			}
			
			File dir = new File(sdcard + "/download");
			
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			
			
			File file = new File(sdcard + "/download", apkFileName);
			
		    conn = (HttpURLConnection) new URL(url).openConnection();  
		    
		    byte[] buf = new byte[256];  
		   
		    conn.connect();  
		    if(conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
		    	// error response: nothing is installed
		    	return;
		    }else
		    {   
		    	is = conn.getInputStream();  
		    	fileOutputStream = new FileOutputStream(file);
		    	
		        while(is != null) {  
		        	
		            int numRead = is.read(buf);  
		            // read returns -1 at end of stream, which ends the loop.
		            if(numRead <= 0) {  
		                break;  
		            }
		            fileOutputStream.write(buf, 0, numRead);  
		        }
		        
		    }
		    conn.disconnect();  
		    // Closing before install means the file is fully written when the installer reads it.
		    fileOutputStream.close();  
		    is.close(); 
			Thread.sleep(200);
			
			ApkInstaller.install(context, file);
			
		}catch (Exception e)
		{
			// Any failure is only printed, and install is skipped.
			e.printStackTrace();
		}finally
		{
			 if (conn != null) {
				 conn.disconnect();  
			  }
			  
			  if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
			  
			  if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
			  
		}
	}

}
