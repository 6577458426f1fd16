package cn.ralrinor.adbanner;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimationBaseView extends RelativeLayout {

	protected Context context = null;
	public static List animationSets = new ArrayList();

	public AnimationBaseView(Context context) {
		super(context);
		this.context = context;
	}

	public void initAnimations() {
		if(animationSets.size() <= 0) {
			AnimationSet animationSet1 = new AnimationSet(true);
			ScaleAnimation sc1 = null;
			sc1 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        sc1.setDuration(200);
	        animationSet1.addAnimation(sc1);  
	        
	        sc1 = new ScaleAnimation(1.2f, 0.001f, 1.2f, 0.001f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        sc1.setDuration(250);
	        sc1.setStartOffset(200);
	        animationSet1.addAnimation(sc1);
	        animationSets.add(animationSet1);
	        
	        AnimationSet animationSet3 = new AnimationSet(true);
	        int startOffset = 0;
			RotateAnimation ra3 = new RotateAnimation(0, 10, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			ra3.setStartOffset(startOffset);
			ra3.setDuration(80);
			animationSet3.addAnimation(ra3);
			
			startOffset += 80 * 1;
			ra3 = new RotateAnimation(10, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			ra3.setStartOffset(startOffset);
			ra3.setDuration(80);
			animationSet3.addAnimation(ra3);
			
			startOffset += 80 * 1;
			ra3 = new RotateAnimation(0, -10, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			ra3.setStartOffset(startOffset);
			ra3.setDuration(80);
			animationSet3.addAnimation(ra3);
			
			startOffset += 80 * 1;
			ra3 = new RotateAnimation(-10, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			ra3.setStartOffset(startOffset);
			ra3.setDuration(80);
			animationSet3.addAnimation(ra3);
			
			animationSets.add(animationSet3);
			
			AnimationSet animationSet2 = new AnimationSet(true);
			ScaleAnimation amaz = new ScaleAnimation(1, 0.95f, 1, 0.95f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			amaz.setDuration(150);
			animationSet2.addAnimation(amaz);
			
			amaz = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			amaz.setDuration(150);
			amaz.setStartOffset(150);
			animationSet2.addAnimation(amaz);
			
			animationSets.add(animationSet2);

			AnimationSet animationSet4 = new AnimationSet(true);
			AlphaAnimation aa = new AlphaAnimation(1.0f, .4f);
			aa.setStartOffset(0);
			aa.setDuration(300);
			animationSet4.addAnimation(aa);

			aa = new AlphaAnimation(.4f, 1.0f);
			aa.setStartOffset(0 + 300);
			aa.setDuration(300);
			animationSet4.addAnimation(aa);
			animationSets.add(animationSet4);

			
			AnimationSet animationSet5 = new AnimationSet(true);
			Animation at = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
			at.setStartOffset(0);
			at.setDuration(500);
			animationSet5.addAnimation(at);			
			animationSets.add(animationSet5);

			AnimationSet animationSet6 = new AnimationSet(true);
			at = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
			at.setStartOffset(0);
			at.setDuration(500);
			animationSet6.addAnimation(at);			
			animationSets.add(animationSet6);
		}
	}
}
