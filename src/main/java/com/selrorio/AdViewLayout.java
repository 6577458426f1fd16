package com.selrorio;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ads.adlib_android.AdConfig;
import com.ads.adlib_android.AdLayout;
import com.ads.adlib_android.AdLoaderThread;
import com.ads.adlib_android.AdParams;
import com.ads.adlib_android.AdQueue;
import com.ads.adlib_android.AdViewFullAdapter;
import com.ads.adlib_android.QueueItem;
import com.ixrilix.android.ads.material.AdBaseView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚合广告条: fetches the app's mediation configuration for its key from the mediation server
 * (setting selrorio.server) off the main thread, picks a network by weight and shows that
 * network's banner; when the network reports failure it tries the next one not yet tried.
 * The configuration: {"networks":[{"name":"ralrinor|ixtavia|ixrilix|adlib", "weight":30,
 * "id":app id, publisher key, ad-space id or slot, "secret":ralrinor's app secret}, ...]}.
 * A network of weight 0 serves only when the weighted ones have failed.
 */
public class AdViewLayout extends FrameLayout {

	private static final String TAG = "AdViewLayout";
	/** The configurations fetched in this process, by key. */
	private static final Map<String, JSONArray> configs = new HashMap<String, JSONArray>();

	private final String key;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdViewInterface adViewInterface;
	private boolean started;
	private JSONArray networks;
	private final Set<Integer> tried = new HashSet<Integer>();
	/** Counts the networks tried: a report of an earlier network is ignored. */
	private int turn;
	/** The current network has reported an ad. */
	private boolean shown;

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		this.key = key;
	}

	/** From a layout, with the key in the attribute sdkKey. */
	public AdViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.AdViewLayout);
		// Without the attribute key is null; fetchConfig then fails inside its try and only logs
		// it.
		key = styled.getString(R.styleable.AdViewLayout_sdkKey);
		styled.recycle();
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}

	/** Starts fetching once, when first attached: the targeting has been set by then. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A detach and re-attach must not start a second fetch or a second round of networks.
		if (started) {
			return;
		}
		started = true;
		// Read here, at first attach, so later changes to the mode reach only layouts attached
		// afterwards.
		final boolean everyTime = AdViewTargeting.updateMode == AdViewTargeting.UpdateMode.EVERYTIME;
		new Thread(new Runnable() {
			public void run() {
				// On a null result nothing is posted: the layout stays empty and no network is
				// tried.
				final JSONArray list = fetchConfig(key, everyTime);
				if (list != null) {
					// networks, tried and turn are only touched on the main thread, so they need
					// no lock.
					handler.post(new Runnable() {
						public void run() {
							networks = list;
							next();
						}
					});
				}
			}
		}).start();
	}

	private static JSONArray fetchConfig(String key, boolean everyTime) {
		// The lock covers only the map; two layouts of one key starting together may both fetch,
		// and the later put replaces the earlier list.
		synchronized (configs) {
			if (!everyTime && configs.containsKey(key)) {
				return configs.get(key);
			}
		}
		// A JVM system property, not an Android resource; when absent nothing is cached, so a
		// later layout looks again.
		String server = System.getProperty("selrorio.server");
		if (server == null) {
			Log.e(TAG, "no mediation server: the setting selrorio.server is not set");
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(server + "/selrorio/config?key="
					+ URLEncoder.encode(key, "UTF-8")).openConnection();
			int status = conn.getResponseCode();
			// The error body is read only to be logged; a null error stream gives an empty body.
			String body = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "no configuration for key " + key + ": " + status + " " + body);
				return null;
			}
			// A body that is not JSON or has no "networks" throws, is logged below and returns
			// null.
			JSONArray list = new JSONObject(body).getJSONArray("networks");
			synchronized (configs) {
				// Cached only after a successful parse, so a failed fetch is retried by the next
				// layout.
				configs.put(key, list);
			}
			return list;
		} catch (Exception e) {
			Log.e(TAG, "fetching the configuration for key " + key + " failed", e);
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toString("UTF-8");
	}

	/** A network not yet tried, picked by weight; one of weight 0 only when no weighted one is left. */
	private JSONObject pick() {
		// Sum of the weights still untried, e.g. weights 30, 10, 0 give 40.
		int total = 0;
		for (int i = 0; i < networks.length(); i++) {
			if (!tried.contains(i)) {
				total += networks.optJSONObject(i).optInt("weight");
			}
		}
		// A roll in [0, total): with 30, 10, 0 a roll of 35 passes the first (35 - 30 = 5) and
		// picks the second, as 5 < 10.
		int roll = (int) (Math.random() * total);
		for (int i = 0; i < networks.length(); i++) {
			if (tried.contains(i)) {
				continue;
			}
			int weight = networks.optJSONObject(i).optInt("weight");
			// A weight-0 network can only match when total is 0, and then the first untried one is
			// taken.
			if (roll < weight || total == 0) {
				// Nothing here clears tried, so each network is tried at most once per layout.
				tried.add(i);
				return networks.optJSONObject(i);
			}
			roll -= weight;
		}
		// Every network has been tried.
		return null;
	}

	/** Replaces the banner with the next network's, on the main thread. */
	private void next() {
		// The previous network's banner goes before the next one is added.
		removeAllViews();
		shown = false;
		// Raising turn makes every report of earlier networks stale; the listeners below keep the
		// turn they were made for.
		final int networkTurn = ++turn;
		JSONObject network = pick();
		if (network == null) {
			Log.e(TAG, "no network has an ad for key " + key);
			return;
		}
		String name = network.optString("name");
		String id = network.optString("id");
		boolean test = AdViewTargeting.runMode == AdViewTargeting.RunMode.TEST;
		Log.i(TAG, "network " + name + (test ? " in test mode" : ""));
		final Context context = getContext();
		if (name.equals("ralrinor")) {
			cn.ralrinor.adbanner.AdManager.init(id, network.optString("secret"), 320, 50, 30, 5, test);
			cn.ralrinor.adbanner.AdView v = new cn.ralrinor.adbanner.AdView(context, null);
			v.setAdViewListener(new cn.ralrinor.adbanner.AdViewListener() {
				public void onAdSwitch() {
				}

				public void onReceiveFail(int errorCode) {
					report(networkTurn, false);
				}

				public void onReceiveSuccess() {
					report(networkTurn, true);
				}
			});
			addView(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		} else if (name.equals("ixtavia")) {
			com.ixtavia.android.ads.AdManager.setPublisherKey(id);
			com.ixtavia.android.ads.AdManager.setTestMode(test);
			com.ixtavia.android.ads.AdView v = new com.ixtavia.android.ads.AdView(context);
			v.setAdListener(new com.ixtavia.android.ads.AdListener() {
				public void onReceiveAd(com.ixtavia.android.ads.AdView view) {
					report(networkTurn, true);
				}

				public void onFailedToReceiveAd(com.ixtavia.android.ads.AdView view) {
					report(networkTurn, false);
				}

				public void onReceiveRefreshedAd(com.ixtavia.android.ads.AdView view) {
					report(networkTurn, true);
				}

				// A failed refresh is ignored, so the banner already shown stays.
				public void onFailedToReceiveRefreshedAd(com.ixtavia.android.ads.AdView view) {
				}
			});
			addView(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		} else if (name.equals("ixrilix")) {
			com.ixrilix.android.ads.AdManager.setAdspaceId(id);
			final com.ixrilix.android.ads.views.AdView v = new com.ixrilix.android.ads.views.AdView(context);
			// one listener per app: it hears every ixrilix banner, this layout's only
			AdBaseView.setAdListener(new com.ixrilix.android.ads.AdListener() {
				public void onReceiveAd(com.ixrilix.android.ads.views.AdView view) {
					if (view == v) report(networkTurn, true);
				}

				public void onRefreshAd(com.ixrilix.android.ads.views.AdView view) {
					if (view == v) report(networkTurn, true);
				}

				public void onFailedToReceiveAd(com.ixrilix.android.ads.views.AdView view) {
					if (view == v) report(networkTurn, false);
				}

				public void onFailedToRefreshAd(com.ixrilix.android.ads.views.AdView view) {
				}

				public boolean OnRecvSms(com.ixrilix.android.ads.views.AdView view, String text) {
					return true;
				}
			});
			addView(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		} else if (name.equals("adlib")) {
			// Throws if the id does not parse as a byte.
			AdConfig.appType = Byte.parseByte(id);
			// These fields are static: the layout that picked adlib last receives the loader's
			// messages.
			AdLoaderThread.context = context.getApplicationContext();
			AdLoaderThread.params = new AdParams();
			AdLoaderThread.handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Checked before dequeuing, so a stale handler neither takes an item nor adds
					// a view.
					if (networkTurn != turn) {
						return;
					}
					// Any other what, or an empty queue, counts as no ad.
					QueueItem item = msg.what == 200 ? AdQueue.dequeue() : null;
					if (item == null) {
						report(networkTurn, false);
						return;
					}
					final AdLayout ad = new AdLayout(context, item.getHead(), item.getBodies(), true, false);
					// an item click takes the path of the full-screen list
					ad.setListener(new com.ads.adlib_android.AdListener() {
						public void OnClickAd(int itemId) {
							AdViewFullAdapter.clickAd(context, ad, itemId);
						}
					});
					addView(ad, LayoutParams.FILL_PARENT, (int) AdConfig.height);
					report(networkTurn, true);
				}
			};
			// A loader thread already running is not started again.
			if (!AdLoaderThread.running) {
				new AdLoaderThread().start();
			}
		} else {
			Log.e(TAG, "unknown network " + name);
			// The unknown network is already in tried, so this moves on; the recursion ends once
			// every network has been tried.
			next();
		}
	}

	/** A network's report, from any thread: an ad received, or none. */
	private void report(final int networkTurn, final boolean received) {
		// Listeners may call from any thread; turn and shown are only read and changed on the main
		// thread.
		handler.post(new Runnable() {
			public void run() {
				if (networkTurn != turn) {
					return;
				}
				if (received) {
					// A refreshed ad calls onDisplayAd again.
					shown = true;
					if (adViewInterface != null) {
						adViewInterface.onDisplayAd();
					}
				} else if (!shown) {
					Log.w(TAG, "no ad from this network, trying the next");
					next();
				}
			}
		});
	}

	/** Sees the user's tap on the shown ad; the banner still gets it and does its click. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && shown && adViewInterface != null) {
			adViewInterface.onClickAd();
		}
		// Never takes the event, so the banner below still handles the tap.
		return false;
	}
}
