/*
 * Applies a freshly loaded ad to an AdView on the handler's thread: it hides the view when there
 * is no ad or ad type, reports code 2 and flags a refresh for an invalid ad, and otherwise lays
 * out a text, image or banner ad and notifies the listener.
 */
package cn.ralrinor.adbanner;

import android.os.Handler;
import android.os.Message;
import android.view.View;

//广告视图消息处理器
class AdViewHandler extends Handler {

	public AdViewHandler(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		AdLogger.info("AdView Handler", "recv msg,visibility:"
				+ this.adView.getVisibility());

	    //广告内容为空则隐藏广告视图
		if (this.adView.adInfo == null) {
			this.adView.setVisibility(View.GONE);
		} else {
			String adType = this.adView.adInfo.getAdType();
			if ((adType == null) || (adType.length() == 0)) {
				this.adView.setVisibility(View.GONE);
			} else {
				if (!this.adView.adInfo.isValid()) {
					if (this.adView.listener != null)
						this.adView.listener.onReceiveFail(2);
					this.adView.needsRefresh = true;
				} else {
					if (this.adView.listener != null)
						this.adView.listener.onReceiveSuccess();

					// singleLine "true" always gives the text layout and suppresses image and
					// banner; otherwise type "1" is laid out as image, "2" as banner, and any
					// other type gets no layout.
					if ("true".equals(this.adView.singleLine))
						this.adView.layoutTextAd();

					// 图片类型
					if (("1".equals(adType))
							&& (!"true".equals(this.adView.singleLine)))
						this.adView.layoutImageAd();
					else if (("2".equals(adType))// 条幅类型
							&& (!"true".equals(this.adView.singleLine)))
						this.adView.layoutBannerAd();

					// 刷新图片回调
					if (this.adView.listener != null)
						this.adView.listener.onAdSwitch();
					// Clearing the ad means a later message with no new load in between hides the
					// view.
					this.adView.adInfo = null;

				}
			}
		}
	}

	final AdView adView;
}
