/*
 * Loads bitmap material for the owner from a local file, or from the owner's image address over
 * HTTP when the path is null, converting the stream with Utils.convertStreamToBitmap.
 */
package com.ixrilix.android.ads.material;

import android.graphics.Bitmap;

import com.ixrilix.android.ads.HttpHelper;
import com.ixrilix.android.ads.MaterialLoader;
import com.ixrilix.android.ads.Utils;

import java.io.FileInputStream;
import java.io.InputStream;

/*internal*/final class ImgMaterialLoader  implements MaterialLoader {
	private final String path;
	final AdBaseView owner;
	ImgMaterialLoader(final AdBaseView owner,final String path) {
		this.owner = owner;
		this.path = path;
	}
	
	@Override
	public final Object load() {
    	Bitmap bitmap = null;
    	InputStream is = null;
    	try {
    		if (this.path == null) {
    			is = HttpHelper.openStream(this.owner.imgAddr.toString());
    		} else {
    			is = new FileInputStream(path);
    		}
    		bitmap = Utils.convertStreamToBitmap(is);
	    } catch(Exception e) {
	    	// Failures report the same code 18 and text as GifLoader and return null, and
	    	// closeStream is called in every case.
	    	this.owner.sendMessage(18, "Gif AdMaterial is null");
	    	bitmap = null;
	    } finally {
	    	Utils.closeStream(is);
	    }
	    return bitmap;
    }
}
