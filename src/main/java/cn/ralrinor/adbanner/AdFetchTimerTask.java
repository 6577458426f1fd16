/*
 * Timer tick that loads an ad of type 1 into the owning AdView, then either posts message 1 to the
 * view's handler or reports failure code 1 to the listener on the timer thread.
 */
package cn.ralrinor.adbanner;

import java.util.TimerTask;

class AdFetchTimerTask extends TimerTask
{

	public AdFetchTimerTask(AdView adView)
	{	
		this.owner=adView;
	}

	@Override
    public void run()
    {
        owner.adInfo=AdUtils.loadAd(owner.getContext(), 1);

        if(owner.adInfo!=null)
        {
        	owner.handler.sendEmptyMessage(1);
        }
        else if(owner.listener!=null)
        {
            owner.listener.onReceiveFail(1);
        }

    }

    private final  AdView owner;
}
