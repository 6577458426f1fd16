package com.evranex.update;

import cn.evranex.update.UpdateListener;

/**
 * Asks the server for the latest version and hands the result to the listener on the main thread.
 */
final class ConnectTask implements Runnable
{
	private final SdkConnect connect;
	private final UpdateListener listener;

	ConnectTask(SdkConnect connect, UpdateListener listener)
	{
		this.connect = connect;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		// Runs off the main thread. handler.post brings the result back to it.
		String response = connect.fetchUrl(UpdateApp.server() + "/evranex/check?", connect.params);
		UpdateApp.latestVersionCode = connect.getValueFromJson(response, "version_code");
		// Computed here, so the listener gets a fixed value rather than state that changes later.
		final boolean needUpdate = connect.needUpdate();
		connect.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onUpdateChecked(needUpdate);
			}
		});
	}
}
