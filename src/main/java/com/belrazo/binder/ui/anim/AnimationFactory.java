package com.belrazo.binder.ui.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

/**
 * Animations between the children of a view flipper.
 */
public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT, RIGHT_LEFT;

        /**
         * The child the flip shows: LEFT_RIGHT goes back to the previous child, RIGHT_LEFT on to
         * the next.
         */
        int step() {
            return this == LEFT_RIGHT ? -1 : 1;
        }
    }

    private AnimationFactory() {
    }

    /**
     * Flips the flipper to its previous or next child: the shown child folds away horizontally
     * and the other unfolds, after the given delay, each in the given time.
     */
    public static void flipTransition(ViewFlipper flipper, FlipDirection direction, long delay, long duration) {
        int count = flipper.getChildCount();
        // With fewer than two children there is nothing to flip to.
        if (count < 2) {
            return;
        }
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        out.setStartOffset(delay);
        out.setDuration(duration);
        out.setInterpolator(new AccelerateDecelerateInterpolator());
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The incoming child starts only after the outgoing one has fully folded away.
        in.setStartOffset(delay + duration);
        in.setDuration(duration);
        in.setInterpolator(new AccelerateDecelerateInterpolator());
        flipper.setOutAnimation(out);
        flipper.setInAnimation(in);
        // Adding count keeps the index non-negative. With 3 children at child 0 and step -1, (0 -
        // 1 + 3) % 3 = 2 wraps to the last child.
        int next = (flipper.getDisplayedChild() + direction.step() + count) % count;
        flipper.setDisplayedChild(next);
    }
}
