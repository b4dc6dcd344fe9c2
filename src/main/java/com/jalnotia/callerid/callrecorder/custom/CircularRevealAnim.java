/*
 * Shows or hides a view with a circular clip that grows from, or shrinks to, the centre of a
 * trigger view, over DURATION milliseconds on a decelerating curve. Both show and hide go through
 * actionOtherVisible. It works in window coordinates, so the two views need not share a parent. On
 * older APIs the visibility just flips. In either path, the one stored listener, if set, hears
 * onShowAnimationEnd or onHideAnimationEnd after the view reaches its final visibility.
 */
package com.jalnotia.callerid.callrecorder.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;

public class CircularRevealAnim {
	/**
	 * Given in milliseconds, as passed to setDuration.
	 */
	public static final long DURATION = 300;
	/**
	 * Only one listener is kept; setting another replaces it.
	 */
	private AnimListener mListener;
	
	public interface AnimListener {

        public void onHideAnimationEnd();

        public void onShowAnimationEnd();

    }
	
	@SuppressLint("NewApi")
	private void actionOtherVisible(final boolean isShow, View triggerView,
                                    final View animView) {
		// circular reveal needs API 21; older devices just toggle visibility
		if(Build.VERSION.SDK_INT < 21){
			if(isShow){
				animView.setVisibility(View.VISIBLE);
				if(mListener != null){
					mListener.onShowAnimationEnd();
				}
			}else{
				animView.setVisibility(View.GONE);
				if(mListener != null){
					mListener.onHideAnimationEnd();
				}
			}
		}else {
			int[] location = new int[2];
			triggerView.getLocationInWindow(location);

			// Centre of triggerView in window coordinates, which is where the circle is centred.
			int cx = location[0] + triggerView.getWidth() / 2;
			int cy = location[1] + triggerView.getHeight() / 2;

			int[] location2 = new int[2];
			animView.getLocationInWindow(location2);
			// animView's centre only decides which of its edges is the far one on each axis.
			int centerX = location2[0] + animView.getWidth() / 2;
			int centerY = location2[ 1] + animView.getHeight() / 2;

			// This measures to the far edge of animView. With animView at x 0, width 400, and cx
			// 100, cx is below the centre of 200, so dx = 0 + 400 - 100 = 300.
			int dx = 0, dy = 0;
			if (cx < centerX) {
				dx = location2[0] + animView.getWidth() - cx;
			} else {
				dx = cx - location2[0];
			}
			if (cy < centerY) {
				dy = location2[1] + animView.getHeight() - cy;
			} else {
				dy = cy - location2[1];
			}

			// This is the distance from the start point to the farthest corner, so the full circle
			// covers all of animView. With dx 300 and dy 400, the radius is 500.
			float radius = (float) Math.sqrt(dx * dx + dy * dy);

			// Show grows from 0 to radius, and hide shrinks from radius to 0.
			float startRadius = isShow ? 0 : radius;
			float endRadius = isShow ? radius : 0;

			// The reveal's centre is given in animView's own coordinates.
			Animator anim = ViewAnimationUtils.createCircularReveal(animView,
					cx - location2[0], cy - location2[1], startRadius, endRadius);
			// The view is made visible first so a show has something to clip. A hide ends at
			// radius 0 and is then set GONE in onAnimationEnd, which keeps the view hidden once
			// the clip is removed.
			animView.setVisibility(View.VISIBLE);
			anim.setDuration(DURATION);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if(isShow){
						animView.setVisibility(View.VISIBLE);
						if(mListener != null){
							mListener.onShowAnimationEnd();
						}
					}else{
						animView.setVisibility(View.GONE);
						if(mListener != null){
							mListener.onHideAnimationEnd();
						}
					}

				}
			});
			anim.start();
		}
	}
	
	public void show(View triggerView, View animView) {
		actionOtherVisible(true, triggerView, animView);
	}

	public void hide(View triggerView, View animView) {
		actionOtherVisible(false, triggerView, animView);
	}
	
	public void setAnimListener(AnimListener listener){
		this.mListener = listener;
	}
}
