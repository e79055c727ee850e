/*
 * Static helpers that slide an ImageView into place with an overshoot-and-settle motion on its
 * absolute x and y properties. Each method builds an AnimatorSet with two legs. A 1000 ms linear
 * leg carries the view from the start coordinate to a point past the target, offset by the shared
 * w_Scroll or h_Scroll. A 500 ms accelerate-decelerate leg then brings it back to the target, for
 * 1500 ms in all. The set is started at once and the view is then made visible, so a caller can
 * place a hidden view and reveal it with one call.
 */
package com.alritro.nest.login.activity.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class BaseFragment {
	
	/**
	 * Overshoot distances in pixels past the target, horizontal and vertical; they are static and
	 * not final, so a change by any caller applies to every later animation.
	 */
	protected static int w_Scroll = 300;
	protected static int h_Scroll = 150;
	
	/**
	 * 动画，图片从左到右出现并从右到左回移
	 */
	public static void leftAnimatorSet(ImageView mImageView,int fromX,int toX,int y){
		AnimatorSet mAnimatorSet = new AnimatorSet();//组合动画
		// Worked case: fromX=0, toX=100 runs 0 to 400 in this leg and 400 back to 100 in the next,
		// so the view ends exactly on toX.
		ObjectAnimator translationX1=ObjectAnimator.ofFloat(mImageView, "x",fromX,toX+w_Scroll);
		// Animating y from y to y pins the view at that height during the first leg instead of
		// leaving it where the layout placed it.
		ObjectAnimator translationY1=ObjectAnimator.ofFloat(mImageView, "y",y,y);
		translationX1.setDuration(1000);
		translationY1.setDuration(1000);
		translationX1.setInterpolator(new LinearInterpolator());
		ObjectAnimator translationX2=ObjectAnimator.ofFloat(mImageView, "x",toX+w_Scroll,toX);
		translationX2.setDuration(500);
		translationX2.setInterpolator(new AccelerateDecelerateInterpolator());
		
		// before() chains the return leg after the outbound one; with() on the next line starts
		// the y hold together with the outbound leg.
		mAnimatorSet.play(translationX1).before(translationX2);
		mAnimatorSet.play(translationY1).with(translationX1);
		mAnimatorSet.start();
		
		mImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 动画，图片从右到左出现并从左到右回移
	 */
	public static void rightAnimatorSet(ImageView mImageView,int fromX,int toX,int y){
		AnimatorSet mAnimatorSet = new AnimatorSet();//组合动画
		// Mirror of leftAnimatorSet: the overshoot lands w_Scroll left of toX, so the return leg
		// moves right; fromX=500, toX=100 gives 500 to -200, then -200 to 100.
		ObjectAnimator translationX1=ObjectAnimator.ofFloat(mImageView, "x",fromX,toX-w_Scroll);
		ObjectAnimator translationY1=ObjectAnimator.ofFloat(mImageView, "y",y,y);
		translationX1.setDuration(1000);
		translationY1.setDuration(1000);
		translationX1.setInterpolator(new LinearInterpolator());
		ObjectAnimator translationX2=ObjectAnimator.ofFloat(mImageView, "x",toX-w_Scroll,toX);
		translationX2.setDuration(500);
		translationX2.setInterpolator(new AccelerateDecelerateInterpolator());
		
		mAnimatorSet.play(translationX1).before(translationX2);
		mAnimatorSet.play(translationY1).with(translationX1);
		mAnimatorSet.start();
		
		mImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 动画，图片从下到上出现并从上到下回移
	 */
	public static void bottomAnimatorSet(ImageView mImageView,int fromY,int toY){
		// Only this variant puts the view on a hardware layer, which lets it be redrawn cheaply
		// while it moves; x is not animated here.
		mImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		AnimatorSet mAnimatorSet = new AnimatorSet();//组合动画
		// Overshoots h_Scroll above toY: fromY=800, toY=400 gives 800 to 250, then 250 back down
		// to 400.
		ObjectAnimator translationY1=ObjectAnimator.ofFloat(mImageView, "y",fromY,toY - h_Scroll);
		translationY1.setDuration(1000);
		translationY1.setInterpolator(new LinearInterpolator());
		ObjectAnimator translationY2=ObjectAnimator.ofFloat(mImageView, "y",toY - h_Scroll,toY);
		translationY2.setDuration(500);
		translationY2.setInterpolator(new AccelerateDecelerateInterpolator());
		
		mAnimatorSet.play(translationY1).before(translationY2);
		mAnimatorSet.start();
		
		mImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 动画，图片从右下到左上出现并从左上到右下回移
	 */
	public static void bottomAnimatorSet(ImageView mImageView,int fromX,int toX,int fromY,int toY){
		AnimatorSet mAnimatorSet = new AnimatorSet();//组合动画
		ObjectAnimator translationY1=ObjectAnimator.ofFloat(mImageView, "y",fromY,toY - h_Scroll);
		translationY1.setDuration(1000);
		translationY1.setInterpolator(new LinearInterpolator());
		ObjectAnimator translationY2=ObjectAnimator.ofFloat(mImageView, "y",toY - h_Scroll,toY);
		translationY2.setDuration(500);
		translationY2.setInterpolator(new AccelerateDecelerateInterpolator());
		// x overshoots w_Scroll left of toX just as y overshoots h_Scroll above toY, so the path
		// runs up and left past the target, then back down and right.
		ObjectAnimator translationX1=ObjectAnimator.ofFloat(mImageView, "x",fromX,toX - w_Scroll);
		translationX1.setDuration(1000);
		translationX1.setInterpolator(new LinearInterpolator());
		ObjectAnimator translationX2=ObjectAnimator.ofFloat(mImageView, "x",toX - w_Scroll,toX);
		translationX2.setDuration(500);
		translationX2.setInterpolator(new AccelerateDecelerateInterpolator());
		
		// x and y both move for the first 1000 ms. Both return legs start only after translationX1
		// ends, so they run in parallel for the last 500 ms.
		mAnimatorSet.play(translationX1).with(translationY1);
		mAnimatorSet.play(translationY2).after(translationX1);
		mAnimatorSet.play(translationX2).after(translationX1);
		
		mAnimatorSet.start();
		
		mImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * 动画，图片从上到下出现并从下到上的回移
	 */
	public static void topAnimatorSet(ImageView mImageView,int fromY,int toY){
		AnimatorSet mAnimatorSet = new AnimatorSet();//组合动画
		// Overshoots h_Scroll below toY, so the return leg moves up: fromY=0, toY=200 gives 0 to
		// 350, then 350 back to 200.
		ObjectAnimator translationY1=ObjectAnimator.ofFloat(mImageView, "y",fromY,toY + h_Scroll);
		translationY1.setDuration(1000);
		translationY1.setInterpolator(new LinearInterpolator());
		ObjectAnimator translationY2=ObjectAnimator.ofFloat(mImageView, "y",toY + h_Scroll,toY);
		translationY2.setDuration(500);
		translationY2.setInterpolator(new AccelerateDecelerateInterpolator());
		
		mAnimatorSet.play(translationY1).before(translationY2);
		mAnimatorSet.start();
		
		mImageView.setVisibility(View.VISIBLE);
	}
}
