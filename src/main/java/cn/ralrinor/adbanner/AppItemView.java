/*
 * Row view for one download entry in the AdSpotActivity list, holding an app title, a one-line
 * description, a progress count followed by the total size, and a thin horizontal progress bar.
 * AppListAdapter finds each part by the fixed ids 301 to 306, so these ids and the adapter must
 * change together.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppItemView extends RelativeLayout
{

  public AppItemView(AdSpotActivity activity, Context context)
  {
    super(context);
    this.activity=activity;
    setId(301);
    setMinimumHeight(40);
    // Title sits at the top left; each later view is placed by a rule naming the id of the view
    // above or beside it.
    LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    titleView = new TextView(context);
    titleView.setId(302);
    titleView.setTextSize(15.0F);
    titleView.setPadding(10, 5, 0, 0);
    titleView.setSingleLine();
    addView(titleView, titleParams);
    LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Description sits under the title, id 302.
    descParams.addRule(RelativeLayout.BELOW, 302);
    descView = new TextView(context);
    descView.setId(303);
    descView.setTextSize(10.0F);
    descView.setPadding(10, 0, 0, 0);
    descView.setSingleLine();
    addView(descView, descParams);
    // Progress text starts at "0" under the description, and the size text goes to its right, so a
    // row reads like "512/2048" once the adapter prefixes the size with a slash.
    LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    progressParams.addRule(RelativeLayout.BELOW, 303);
    progressView = new TextView(context);
    progressView.setId(304);
    progressView.setTextSize(15.0F);
    progressView.setPadding(10, 0, 0, 0);
    progressView.setSingleLine();
    progressView.setText("0");
    addView(progressView, progressParams);
    LayoutParams sizeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    sizeParams.addRule(RelativeLayout.BELOW, 303);
    sizeParams.addRule(RelativeLayout.RIGHT_OF, 304);
    sizeView = new TextView(context);
    sizeView.setId(305);
    sizeView.setTextSize(15.0F);
    sizeView.setPadding(2, 0, 0, 0);
    sizeView.setSingleLine();
    addView(sizeView, sizeParams);
    // Bar spans the row under the size text; its height is forced to 5 after addView has attached
    // barParams.
    LayoutParams barParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    barParams.addRule(RelativeLayout.BELOW, 305);
    progressBar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
    progressBar.setId(306);
    progressBar.setPadding(10, 0, 5, 0);
    progressBar.setBackgroundDrawable(null);
    addView(progressBar, barParams);
    ((LayoutParams)this.progressBar.getLayoutParams()).height = 5;

  }

  final AdSpotActivity activity;
  
  public TextView titleView;
  public TextView descView;
  public TextView progressView;
  public TextView sizeView;
  public ProgressBar progressBar;

}
