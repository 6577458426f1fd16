/*
 * Holds the content and colors for a call dialog: a key, texts, a banner image, a button image, a
 * background color and a text color. Each is set and read through plain accessors.
 * AdContentView.buildCallDialogView reads these values to build the dialog's views.
 */
package com.ixtavia.android.ads;

import android.graphics.drawable.Drawable;

import java.util.Arrays;

class AdCallDialog
{
  private String key;
  /**
   * Only the first three entries are shown, each on a single line with an ellipsis.
   */
  private String[] dialogTexts;
  private Drawable dialogBanner;
  /**
   * May be null, in which case buildCallDialogView shows a plain text Button instead of an image.
   */
  private Drawable dialogButton;
  /**
   * Packed color int, passed straight to setBackgroundColor on the dialog box.
   */
  private int backgroundColor;
  private int textColor;

  public String getKey()
  {
    return key;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setDialogBanner(Drawable dialogBanner) {
    this.dialogBanner = dialogBanner;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setDialogTexts(String[] texts) {
    this.dialogTexts = texts;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public void setDialogButton(Drawable dialogButton) {
    this.dialogButton = dialogButton;
  }

  public String[] getDialogTexts() {
    return dialogTexts;
  }

  public Drawable getDialogBanner() {
    return dialogBanner;
  }

  public Drawable getDialogButton() {
    return dialogButton;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public int getTextColor() {
    return textColor;
  }

  public String toString()
  {
    return "AdCallDialog [key=" + this.key + ", dialogTexts=" + Arrays.toString(this.dialogTexts) + ", dialogBanner=" + this.dialogBanner + ", dialogButton=" + this.dialogButton + ", dialogBackgroundColor=" + this.backgroundColor + ", dialogTextColor=" + this.textColor + "]";
  }
}
