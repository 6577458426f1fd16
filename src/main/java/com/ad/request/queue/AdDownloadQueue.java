/*
 * Runs ad resource downloads one at a time. Ads wait in a list, and only the head is sent to
 * DownloadWorker's handler, with this queue as its listener, while state is BUSY. The worker's
 * result arrives in onAdDownloaded or onAdFailed. These update the head's payload and pass it to
 * the session, then drop the head and dispatch the next ad. getInstance returns the one shared
 * queue and starts the worker.
 */
package com.ad.request.queue;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.adrequest.queue.item.Ad;
import com.wqmobile.sdk.protocol.AdSession;
import com.wqmobile.sdk.protocol.DownloadListener;
import com.wqmobile.sdk.protocol.DownloadRequest;
import com.wqmobile.sdk.protocol.DownloadWorker;
import com.wqmobile.sdk.protocol.QueueState;
import com.wqmobile.sdk.protocol.ResourceCache;
import com.wqmobile.sdk.protocol.model.LoadStage;

import java.util.ArrayList;
import java.util.List;

public class AdDownloadQueue implements DownloadListener{
	private static AdDownloadQueue instance;
	/**
	 * Index 0 is the ad in flight while state is BUSY; it is removed only after its callback.
	 */
	private List pendingAds;
	private QueueState state;
	private AdSession session;

    public AdDownloadQueue() {
    }
	private AdDownloadQueue(AdSession session) {
		this.setSession(session);
		pendingAds = new ArrayList();
		state = QueueState.IDLE;
	}

	/**
	 * Sends nothing when the list is empty or a download is running, so at most one request is
	 * outstanding.
	 */
	private void dispatchNext() {
		if (pendingAds.size() == 0) {
			return;
		}
		if (!isIdle()) {
			return;
		}
		
		state = QueueState.BUSY;
		Handler handler = DownloadWorker.getHandler();
        Message msg = handler.obtainMessage();
        msg.obj = new DownloadRequest(this, ((Ad) pendingAds.get(0)).getId());
        handler.sendMessage(msg);
	}

    public static boolean isSdkAtLeast(int level) {
        return Integer.parseInt(Build.VERSION.SDK) >= level;
    }
	/**
	 * Creates the instance on first call; later calls replace its session only when a non-null one
	 * is given.
	 */
	public synchronized static AdDownloadQueue getInstance(AdSession session) {
		if (instance == null) {
			instance = new AdDownloadQueue(session);
		} else if (session != null) {
			instance.setSession(session);
		}
		DownloadWorker.start();
		return instance;
	}

	private void onCurrentDone() {
		if (pendingAds.size() > 0) {
			pendingAds.remove(0);
			dispatchNext();
		} else {
			state = QueueState.IDLE;
		}
	}

	private boolean isIdle() {
		return state == QueueState.IDLE;
	}

	public synchronized void enqueue(Ad ad) {
		pendingAds.add(ad);
		if (isIdle()) {
			dispatchNext();
		}
	}

	public void setSession(AdSession session) {
		this.session = session;
	}

	@Override
	public synchronized void onAdFailed(String adPayloadId) {
		// State returns to IDLE before onCurrentDone, so its dispatchNext call can send the new
		// head.
		state = QueueState.IDLE;
		if (((Ad) pendingAds.get(0)).getId() == adPayloadId) {
			((Ad) pendingAds.get(0)).getPayload()
					.setStage(LoadStage.enum_AD_RESOURCE);
			((Ad) pendingAds.get(0)).getPayload().setSuccess(false);
			session.update(((Ad) pendingAds.get(0)).getPayload());
		}
		onCurrentDone();
	}

	@Override
	public synchronized void onAdDownloaded(byte[] data, String adPayloadId) {
		state = QueueState.IDLE;
		if (((Ad) pendingAds.get(0)).getId() == adPayloadId) {
			((Ad) pendingAds.get(0)).getPayload()
					.setStage(LoadStage.enum_AD_RESOURCE);
			((Ad) pendingAds.get(0)).getPayload().setData(data);
			((Ad) pendingAds.get(0)).getPayload()
					.setStage(LoadStage.enum_AD_ALL_COMPLETE);
			((Ad) pendingAds.get(0)).getPayload().setSuccess(true);
			
			// The data is cached under the session's cache key and the payload's resource key
			// before the session is updated.
			ResourceCache.getInstance().put(
					session.getCacheKey(),
					((Ad) pendingAds.get(0)).getPayload()
							.getResourceKey(), data);
			session.update(((Ad) pendingAds.get(0))
					.getPayload());
		}
		onCurrentDone();
	}
}
