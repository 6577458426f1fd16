/*
 * Builds, in code, a full-screen relative layout with an expandable list pinned to the top and a
 * footer strip pinned to the bottom, holding a close button at its right edge. The list and the
 * button are public fields, so the owning activity can attach an adapter and click handling after
 * construction.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

class AdSpotLayout extends RelativeLayout {
	public ExpandableListView listView;
	public Button closeButton;

    private RelativeLayout footer;
    final AdSpotActivity activity;
	
	public AdSpotLayout(AdSpotActivity activity, Context context) {
		super(context);
		this.activity = activity;
		
		// Fixed ids 101, 102 and 103 mark this layout, the list and the close button; views in one
		// hierarchy should not share them.
		setId(101);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		listView = new ExpandableListView(context);
		listView.setId(102);
        this.addView(listView, params1);
        
		LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The footer is placed only by parent alignment and has no id; the list carries no rule
		// relative to it, so the two can overlap when the list grows tall.
		footer = new RelativeLayout(context);
		this.addView(footer, params2);

		LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButton = new Button(context);
		closeButton.setId(103);
		// The close button has no text and shows the platform's close/cancel drawable as its
		// background.
		closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		footer.addView(closeButton, params3);
	}
	
}
