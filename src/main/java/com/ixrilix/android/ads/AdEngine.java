package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the apps that an ad's click or button leads to: the browser, the SMS app (the user
 * sends the message) and the dialer. The AdView hands it a Context.
 */
public final class AdEngine {
	/**
	 * One engine per process, and every attaching AdView gives it its context, so the view
	 * attached last is the one whose context opens the apps.
	 */
	private static final AdEngine INSTANCE = new AdEngine();

	private Context context;

	private AdEngine() {
	}

	public static AdEngine getAdEngine() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void openBrowser(String url) {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void sendSms(String number, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", text);
		start(intent);
	}

	public void makeCall(String number) {
		start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	private void start(Intent intent) {
		// Without this flag, startActivity from a context that is not an Activity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// With no app for the intent this throws ActivityNotFoundException, a
			// RuntimeException, which is only logged.
			context.startActivity(intent);
		} catch (RuntimeException e) {
			Log.e("IxriLixError", Utils.concatString("No app for ", intent.getData(), ", err = ", e.toString()));
		}
	}
}
