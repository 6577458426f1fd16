/*
 * Reports event code 1 for the owning AdSpotView's ad; onClick starts it on a new thread.
 */
package cn.ralrinor.adbanner;

class AdReportTask implements Runnable {

	public AdReportTask(AdSpotView spotView) {
		owner = spotView;
	}
	
	@Override
	public void run()
	{
		AdUtils.reportAdEvent(owner.getContext(), owner.adItem, 1);
	}
	
	private final AdSpotView owner;

}
