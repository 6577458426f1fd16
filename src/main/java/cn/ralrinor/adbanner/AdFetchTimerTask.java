package cn.ralrinor.adbanner;

import java.util.TimerTask;

class AdFetchTimerTask extends TimerTask
{

	public AdFetchTimerTask(AdLoader adLoader)
	{	
		this.owner=adLoader;
	}

	@Override
    public void run()
    {
        AdLoader.adInfo=AdUtil.fetchAd(owner.getBaseContext());

        if(AdLoader.adInfo!=null)
        {
        	owner.handler.sendEmptyMessage(1);
        }
        else if(owner.listener!=null)
        {
            owner.listener.onReceiveFail(1);
        }

    }

    private final  AdLoader owner;
}
