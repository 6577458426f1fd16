/*
 * Sends one action-tracking request for a banner. load builds the URL from the owner's
 * actionTrackUrl, the action code, the fixed suffix ,0,0,0 and the ma parameters, then sends it
 * with HttpHelper.sendTrack.
 */
package com.ixrilix.android.ads.material;

import android.util.Log;

import com.ixrilix.android.ads.HttpHelper;
import com.ixrilix.android.ads.MaterialLoader;
import com.ixrilix.android.ads.Utils;

/**
 * 发送 actEvt 请求.
 *
 */
final class BannerActionSender
  implements MaterialLoader
{
  final BannerAdController owner;
  private final String actionCode;

  BannerActionSender(BannerAdController owner, String actionCode)
  {
    this.owner = owner;
    this.actionCode = actionCode;
  }

  @Override
  public final Object load()
  {
    try
    {
      this.owner.logger.debug("++ onSendActevt");
     
      // For example, a track URL X with action code 5 gives X5,0,0,0&ma=..., or X5,0,0,0 when
      // buildMaParams returns empty.
      String actionUrl = Utils.concatString(this.owner.actionTrackUrl.toString(), this.actionCode, ",0,0,0", this.owner.buildMaParams());
      
      HttpHelper.sendTrack(actionUrl);
     
      this.owner.logger.debug(Utils.concatString("send Actevt to ", actionUrl));
    }
    catch (Exception e)
    {
      // Failures are logged to both the owner's logger and Log; load returns null on every path.
      String errorString = Utils.concatString("Exceptions in onSendActevt, err = ", e.toString());
      this.owner.logger.debug(errorString);
      Log.e("IxriLixError", errorString);
      return null;
    }
    finally
    {
      this.owner.logger.debug("-- onSendActevt");
    }
    return null;
  }
}
