/*
 * Timer task that posts message 1 to the spot view's handler on each tick, so the dot update runs
 * on the handler's thread.
 */
package cn.ralrinor.adbanner;

import java.util.TimerTask;

//显示广告区域的信息刷新定时器
class AdSpotRefreshTask extends TimerTask
{
  AdSpotRefreshTask(AdSpotView spotView)
  {
	  this.spotView=spotView;
  }

  @Override
  public void run()
  {
	  this.spotView.handler.sendEmptyMessage(1);
  }

  final AdSpotView spotView;
}
