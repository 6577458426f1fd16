package cn.ralrinor.adbanner;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppItemView extends RelativeLayout
{

  public AppItemView(AdSpotActivity paramAdSpotActivity, Context paramContext)
  {
    super(paramContext);
    activity=paramAdSpotActivity;
    setId(301);
    setMinimumHeight(40);
    LayoutParams localLayoutParams1 = new LayoutParams(-2, -2);
    localLayoutParams1.addRule(9);
    localLayoutParams1.addRule(10);
    titleView = new TextView(paramContext);
    titleView.setId(302);
    titleView.setTextSize(15.0F);
    titleView.setPadding(10, 5, 0, 0);
    titleView.setSingleLine();
    addView(titleView, localLayoutParams1);
    LayoutParams localLayoutParams2 = new LayoutParams(-2, -2);
    localLayoutParams2.addRule(3, 302);
    descView = new TextView(paramContext);
    descView.setId(303);
    descView.setTextSize(10.0F);
    descView.setPadding(10, 0, 0, 0);
    descView.setSingleLine();
    addView(descView, localLayoutParams2);
    LayoutParams localLayoutParams3 = new LayoutParams(-2, -2);
    localLayoutParams3.addRule(3, 303);
    progressView = new TextView(paramContext);
    progressView.setId(304);
    progressView.setTextSize(15.0F);
    progressView.setPadding(10, 0, 0, 0);
    progressView.setSingleLine();
    progressView.setText("0");
    addView(progressView, localLayoutParams3);
    LayoutParams localLayoutParams5 = new LayoutParams(-2, -2);
    localLayoutParams5.addRule(3, 303);
    localLayoutParams5.addRule(1, 304);
    sizeView = new TextView(paramContext);
    sizeView.setId(305);
    sizeView.setTextSize(15.0F);
    sizeView.setPadding(2, 0, 0, 0);
    sizeView.setSingleLine();
    addView(sizeView, localLayoutParams5);
    LayoutParams localLayoutParams4 = new LayoutParams(-1, -2);
    localLayoutParams4.addRule(3, 305);
    progressBar = new ProgressBar(paramContext, null,android.R.attr.progressBarStyleHorizontal);
    progressBar.setId(306);
    progressBar.setPadding(10, 0, 5, 0);
    progressBar.setBackgroundDrawable(null);
    addView(progressBar, localLayoutParams4);
    ((LayoutParams)this.progressBar.getLayoutParams()).height = 5;

  }

  final AdSpotActivity activity;
  
  public TextView titleView;
  public TextView descView;
  public TextView progressView;
  public TextView sizeView;
  public ProgressBar progressBar;

}
