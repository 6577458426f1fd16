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
    LayoutParams titleParams = new LayoutParams(-2, -2);
    titleParams.addRule(9);
    titleParams.addRule(10);
    titleView = new TextView(context);
    titleView.setId(302);
    titleView.setTextSize(15.0F);
    titleView.setPadding(10, 5, 0, 0);
    titleView.setSingleLine();
    addView(titleView, titleParams);
    LayoutParams descParams = new LayoutParams(-2, -2);
    descParams.addRule(3, 302);
    descView = new TextView(context);
    descView.setId(303);
    descView.setTextSize(10.0F);
    descView.setPadding(10, 0, 0, 0);
    descView.setSingleLine();
    addView(descView, descParams);
    LayoutParams progressParams = new LayoutParams(-2, -2);
    progressParams.addRule(3, 303);
    progressView = new TextView(context);
    progressView.setId(304);
    progressView.setTextSize(15.0F);
    progressView.setPadding(10, 0, 0, 0);
    progressView.setSingleLine();
    progressView.setText("0");
    addView(progressView, progressParams);
    LayoutParams sizeParams = new LayoutParams(-2, -2);
    sizeParams.addRule(3, 303);
    sizeParams.addRule(1, 304);
    sizeView = new TextView(context);
    sizeView.setId(305);
    sizeView.setTextSize(15.0F);
    sizeView.setPadding(2, 0, 0, 0);
    sizeView.setSingleLine();
    addView(sizeView, sizeParams);
    LayoutParams barParams = new LayoutParams(-1, -2);
    barParams.addRule(3, 305);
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
