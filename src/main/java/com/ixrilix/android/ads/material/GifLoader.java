/*
 * Loads GIF material for the owner from a local file, or from the owner's image address over HTTP
 * when the path is null, buffers every byte in memory and decodes it into a GifMaterial.
 */
package com.ixrilix.android.ads.material;

import com.ixrilix.android.ads.GifMaterial;
import com.ixrilix.android.ads.HttpHelper;
import com.ixrilix.android.ads.MaterialLoader;
import com.ixrilix.android.ads.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

final class GifLoader implements MaterialLoader {
	private final String path;
	final AdBaseView owner;
	GifLoader(final AdBaseView owner,final String path) {
		this.owner = owner;
		this.path = path;
	}
	
	@Override
	public final Object load() {
	    GifMaterial gifAm = null;
	    InputStream is = null;
	    ByteArrayOutputStream baos = null;
	    try {
	    	if (this.path == null) {
	    		is = HttpHelper.openStream(this.owner.imgAddr.toString());
	    	} else {
	    		is = new FileInputStream(path);
	    	}
	        baos = new ByteArrayOutputStream();
	        int r = -1;
	        while ((r = is.read()) != -1) {
	            baos.write(r);
	        }
	        byte[] buf = baos.toByteArray();
	        // An empty stream skips decoding and returns null without sending a message, while any
	        // thrown failure sends message 18 and returns null.
	        if (buf != null && buf.length > 0) {
	            gifAm = GifMaterial.decode(buf);
	        }
	    } catch(Exception e) {
	    	this.owner.sendMessage(18, "Gif AdMaterial is null");
	    	gifAm = null;
	    } finally {
    		Utils.closeStream(is);
    		Utils.closeStream(baos);
	    }
	    return gifAm;
	}
}
