/*
 * Loads an ad image as a Bitmap. It reads from the owner's imgAddr over HTTP when no file path is
 * given, and from the local file otherwise.
 */
package com.ixrilix.android.ads.material;

import android.graphics.Bitmap;

import com.ixrilix.android.ads.HttpHelper;
import com.ixrilix.android.ads.MaterialLoader;
import com.ixrilix.android.ads.Utils;

import java.io.FileInputStream;
import java.io.InputStream;

final class BitmapLoader
  implements MaterialLoader
{
  final AdBaseView owner;
  private final String filePath;

  BitmapLoader(AdBaseView owner, String filePath)
  {
    this.owner = owner;
    this.filePath = filePath;
  }

  @Override
public final Object load()
  {
    InputStream in = null;    
    try {    	  
    	Bitmap bm = null;
        // A null filePath selects the network source; a non-null path is opened as a local file.
        if (filePath == null) {
            in = HttpHelper.openStream(this.owner.imgAddr.toString());
        }else{
        	in = new FileInputStream(filePath);
        }
        
        try {
        	bm = Utils.convertStreamToBitmap(in);
        } catch (Exception e) {
            // Message 18 goes to the owner's handler when decoding fails. The outer catch sends
            // the same message when opening fails, and the stream is closed in every case.
            this.owner.sendMessage(18, "Gif AdMaterial is null");
            return null;
        }
        
        return bm;
        
    } catch (Exception e) {
        this.owner.sendMessage(18, "Gif AdMaterial is null");
        return null;
        
    } finally {
        Utils.closeStream(in);
    }    
  }
}
