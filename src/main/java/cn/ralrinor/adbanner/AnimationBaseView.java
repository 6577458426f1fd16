/*
 * Builds a static list of six animation sets: zoom-out, shake, pulse, blink, slide-out-right and
 * slide-in-left, added in that order. initAnimations fills the list only while it is empty, so the
 * first instance's context loads the two platform slide animations and later calls leave the list
 * as it is. Each set's index in the list follows that insertion order.
 */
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
	/**
	 * A raw, public, static list shared by all instances; nothing here clears it.
	 */
	public static List animationSets = new ArrayList();

	public AnimationBaseView(Context context) {
		super(context);
		this.context = context;
	}

	public void initAnimations() {
		// Fills the list only on the first call, while it is empty.
		if(animationSets.size() <= 0) {
			AnimationSet zoomOutSet = new AnimationSet(true);
			ScaleAnimation zoom = null;
			// Grows about the view's center from 1.0 to 1.2 over 200 ms.
			zoom = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        zoom.setDuration(200);
	        zoomOutSet.addAnimation(zoom);  
	        
	        // Starts at 200 ms and shrinks from 1.2 to 0.001 over 250 ms, so the zoom-out ends at
	        // 450 ms.
	        zoom = new ScaleAnimation(1.2f, 0.001f, 1.2f, 0.001f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        zoom.setDuration(250);
	        zoom.setStartOffset(200);
	        zoomOutSet.addAnimation(zoom);
	        animationSets.add(zoomOutSet);
	        
	        AnimationSet shakeSet = new AnimationSet(true);
	        // The shake chains four 80 ms rotations about the center at offsets 0, 80, 160 and 240
	        // ms: 0→10, 10→0, 0→-10 and -10→0 degrees, 320 ms in all.
	        int startOffset = 0;
			RotateAnimation rotate = new RotateAnimation(0, 10, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setStartOffset(startOffset);
			rotate.setDuration(80);
			shakeSet.addAnimation(rotate);
			
			startOffset += 80 * 1;
			rotate = new RotateAnimation(10, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setStartOffset(startOffset);
			rotate.setDuration(80);
			shakeSet.addAnimation(rotate);
			
			startOffset += 80 * 1;
			rotate = new RotateAnimation(0, -10, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setStartOffset(startOffset);
			rotate.setDuration(80);
			shakeSet.addAnimation(rotate);
			
			startOffset += 80 * 1;
			rotate = new RotateAnimation(-10, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setStartOffset(startOffset);
			rotate.setDuration(80);
			shakeSet.addAnimation(rotate);
			
			animationSets.add(shakeSet);
			
			AnimationSet pulseSet = new AnimationSet(true);
			// The pulse shrinks to 95% over 150 ms, then returns to full size from 150 ms on, 300
			// ms in all.
			ScaleAnimation pulse = new ScaleAnimation(1, 0.95f, 1, 0.95f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			pulse.setDuration(150);
			pulseSet.addAnimation(pulse);
			
			pulse = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			pulse.setDuration(150);
			pulse.setStartOffset(150);
			pulseSet.addAnimation(pulse);
			
			animationSets.add(pulseSet);

			AnimationSet blinkSet = new AnimationSet(true);
			// The blink fades alpha from 1.0 to 0.4 over 300 ms, then back to 1.0 over the next
			// 300 ms.
			AlphaAnimation fade = new AlphaAnimation(1.0f, .4f);
			fade.setStartOffset(0);
			fade.setDuration(300);
			blinkSet.addAnimation(fade);

			fade = new AlphaAnimation(.4f, 1.0f);
			fade.setStartOffset(0 + 300);
			fade.setDuration(300);
			blinkSet.addAnimation(fade);
			animationSets.add(blinkSet);

			
			AnimationSet slideOutSet = new AnimationSet(true);
			// Loaded from the platform slide resource, with its duration overridden to 500 ms.
			Animation slide = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
			slide.setStartOffset(0);
			slide.setDuration(500);
			slideOutSet.addAnimation(slide);			
			animationSets.add(slideOutSet);

			AnimationSet slideInSet = new AnimationSet(true);
			slide = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
			slide.setStartOffset(0);
			slide.setDuration(500);
			slideInSet.addAnimation(slide);			
			animationSets.add(slideInSet);
		}
	}
}
