package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.view.View;

public class AnimationHelper {
	/**
	 * Duration in milliseconds shared by every animation here.
	 */
	static public final int DURATION = 400;

	private AnimationHelper() {
	}

	/**
	 * @param target
	 *            the view
	 * @param translate
	 *            the horizontal translation; 0 changes the visibility without animation
	 * @param visibility
	 *            View.GONE to slide out, otherwise slide back in and show
	 */
	public static void translateX(final View target, int translate, final int visibility) {
		if (target == null) {
			return;
		}

		// When the translation is 0, the visibility is applied at once with no animation.
		if (translate != 0) {
			if (visibility == View.GONE) {
				// The view stays visible while it slides and is set to GONE only in
				// onAnimationEnd. If the animation is cancelled, it stays visible.
				target.animate().translationX(translate).setDuration(DURATION);
				target.animate().setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						target.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			} else {

				// Slides back to zero offset. It clears the listener left by a slide-out, so that
				// listener cannot hide the view once this animation ends.
				target.animate().translationX(0).setDuration(DURATION);
				target.animate().setListener(null);
				target.setVisibility(View.VISIBLE);
			}
		} else {
			target.setVisibility(visibility);
		}
	}

	/**
	 * @param target
	 *            the view
	 * @param translate
	 *            the vertical translation
	 * @param visibility
	 *            View.GONE to hide the view once the animation ends, otherwise show it
	 */
	public static void translateY(final View target, int translate, final int visibility) {
		// Uses a default listener that hides the view when the animation ends.
		translateY(target, translate, visibility, new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				target.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * @param target
	 *            the view
	 * @param translate
	 *            the vertical translation
	 * @param visibility
	 *            View.GONE to hide the view, otherwise show it
	 * @param listener
	 *            listener set on the hiding animation
	 */
	public static void translateY(final View target, int translate, final int visibility, Animator.AnimatorListener listener) {
		if (target == null) {
			return;
		}

		// When hiding with a zero translation, the view is hidden at once. Otherwise the given
		// listener decides what happens when the slide ends.
		if (visibility == View.GONE) {
			if (translate == 0) {
				target.setVisibility(View.GONE);
			} else {
				target.animate().translationY(translate).setDuration(DURATION);
				target.animate().setListener(listener);
			}
		} else {
			// Unlike translateX, the slide-in goes to the given translate value rather than 0. The
			// view is visible before the animation starts.
			target.animate().translationY(translate).setDuration(DURATION);
			target.animate().setListener(null);
			target.setVisibility(View.VISIBLE);
		}
	}
}
