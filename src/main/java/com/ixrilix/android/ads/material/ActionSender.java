package com.ixrilix.android.ads.material;

import android.util.Log;

import com.ixrilix.android.ads.MaterialLoader;
import com.ixrilix.android.ads.HttpHelper;
import com.ixrilix.android.ads.Utils;

final class ActionSender implements MaterialLoader {
	private final String actionCode;
	final AdBaseView owner;

	ActionSender(final AdBaseView owner, final String actionCode) {
		this.owner = owner;
		this.actionCode = actionCode;
	}
	
	/**
	 * Sends one Actevt request made of actionTrackUrl, the action code, the fixed ",0,0,0" fields and
	 * the MA params. Errors are only logged, and the result is always null.
	 */
	@Override
	public final Object load() {
		try
        {
			owner.logger.debug("++ onSendActevt");
			// 建立Actevt请求字串
			String actionUrl = Utils.concatString(owner.actionTrackUrl.toString(), actionCode,
					",0,0,0", owner.buildMaParams());

			// 送出Actevt请求
			HttpHelper.sendTrack(actionUrl);
			owner.logger.debug(Utils.concatString("send Actevt to ", actionUrl));
        }
        // 发生例外时，记录错误
        catch (Exception e)
        {
        	String errorString = Utils.concatString("Exceptions in onSendActevt, err = ", e.toString());
            owner.logger.debug(errorString);
            Log.e("IxriLixError", errorString);
        }
        finally{
            // Runs even after a failure, so every "++" log line gets its matching "--".
            owner.logger.debug("-- onSendActevt");
        }
		return null;
	}
}
