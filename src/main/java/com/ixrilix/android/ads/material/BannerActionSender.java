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
     
      String str2 = Utils.concatString(this.owner.actionTrackUrl.toString(), this.actionCode, ",0,0,0", this.owner.buildMaParams());
      
      HttpHelper.sendTrack(str2);
     
      this.owner.logger.debug(Utils.concatString("send Actevt to ", str2));
    }
    catch (Exception localException)
    {
      String str3 = Utils.concatString("Exceptions in onSendActevt, err = ", localException.toString());
      this.owner.logger.debug(str3);
      Log.e("IxriLixError", str3);
      return null;
    }
    finally
    {
      this.owner.logger.debug("-- onSendActevt");
    }
    return null;
  }
}
