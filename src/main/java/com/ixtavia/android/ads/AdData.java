/*
 * Plain holder for one ad: its type, images, texts, click target, bid id and optional call dialog.
 * AdContentView reads the type to choose a layout and reads the other fields to fill it.
 */
package com.ixtavia.android.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

class AdData {
  /**
   * Banner selects the banner layout in AdContentView, Text enables the ticker, and any other
   * value gets the icon-and-title layout.
   */
  private AdType type;
  private Bitmap icon;
  private Drawable[] banners;
  private Drawable banner;
  /**
   * Shown first in the ticker, ahead of the entries of texts.
   */
  private String text;
  /**
   * Extra ticker lines. Null and empty behave differently in trackImpression: null starts the
   * plain ticker, while empty starts none.
   */
  private String[] texts;
  private String targetUrl;
  /**
   * Boxed, so it stays null when no bid id was set.
   */
  private Long bidId;
  private AdCallDialog adCallDialog;

  AdData() {
  }

  public void setIcon(Bitmap icon) {
    this.icon = icon;
  }

  public void setBanner(Drawable banner) {
    this.banner = banner;
  }

  public void setType(AdType type) {
    this.type = type;
  }

  public void setAdCallDialog(AdCallDialog callDialog) {
    adCallDialog = callDialog;
  }

  public Long getBidId() {
    return bidId;
  }

  public Drawable[] getBanners()
  {
    return banners;
  }

  public void setBidId(Long bidId) {
    this.bidId = bidId;
  }

  public void setTexts(String[] texts) {
    this.texts = texts;
  }

  public String getText() {
    return text;
  }

  public void setBanners(Drawable[] banners) {
    this.banners = banners;
  }

  public String getTargetUrl() {
    return targetUrl;
  }

  public void setTargetUrl(String targetUrl) {
    this.targetUrl = targetUrl;
  }

  public void setText(String text) {
    this.text = text;
  }

  public AdType getType() {
    return type;
  }

  public String[] getTexts() {
    return texts;
  }

  public Drawable getBanner() {
    return banner;
  }

  public Bitmap getIcon() {
    return icon;
  }

  public AdCallDialog getAdCallDialog() {
    return adCallDialog;
  }

  public String toString() {
    return "Ad [type=" + type + ", bidId=" + bidId + ", icon=" + icon + 
      ", targetUrl=" + targetUrl + ", text=" + text + ", texts=" + 
      Arrays.toString(texts) + ", banner=" + banner + ", banners=" + 
      Arrays.toString(banners) + ", adCallDialog=" + adCallDialog + "]";
  }
}
